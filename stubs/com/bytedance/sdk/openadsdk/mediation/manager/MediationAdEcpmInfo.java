// Stand-in for the ad SDK's MediationAdEcpmInfo: price and source of a shown ad.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationAdEcpmInfo {
    String getEcpm();
    String getSdkName();
    String getSlotId();
}
