// Stand-in for the ad SDK's TTAdConfig: the values App sets, kept for TTAdSdk.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public class TTAdConfig {
    String appId, appName;
    boolean useMediation, supportMultiProcess;
    int themeStatus;
    MediationConfig mediationConfig;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) { config.appId = appId; return this; }
        public Builder appName(String appName) { config.appName = appName; return this; }
        public Builder useMediation(boolean use) { config.useMediation = use; return this; }
        public Builder themeStatus(int status) { config.themeStatus = status; return this; }
        public Builder supportMultiProcess(boolean support) { config.supportMultiProcess = support; return this; }
        public Builder setMediationConfig(MediationConfig mediation) { config.mediationConfig = mediation; return this; }
        /**
         * Returns the builder's own config, so setter calls after build() still change it; the
         * SDK's build() makes a new TTAdConfig each time.
         */
        public TTAdConfig build() { return config; }
    }
}
