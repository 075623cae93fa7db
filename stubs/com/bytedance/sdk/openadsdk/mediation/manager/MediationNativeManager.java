// Stand-in for the ad SDK's MediationNativeManager: tells whether a feed ad is express.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationNativeManager extends MediationBaseManager {
    boolean isExpress();
}
