// Stand-in for the ad SDK's MediationConfig: keeps the test-mode flag.
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfig {
    boolean openAdnTest;

    public static class Builder {
        private final MediationConfig config = new MediationConfig();

        public Builder setOpenAdnTest(boolean test) { config.openAdnTest = test; return this; }
        public MediationConfig build() { return config; }
    }
}
