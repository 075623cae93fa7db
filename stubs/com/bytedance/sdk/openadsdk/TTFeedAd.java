// Stand-in for the ad SDK's TTFeedAd: a feed ad rendered through its express render listener.
package com.bytedance.sdk.openadsdk;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

public interface TTFeedAd extends TTNativeAd {
    void setExpressRenderListener(ExpressRenderListener listener);
    MediationNativeManager getMediationManager();
    View getAdView();
    void render();
}
