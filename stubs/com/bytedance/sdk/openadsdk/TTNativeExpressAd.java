// Stand-in for the ad SDK's TTNativeExpressAd: an express (template) banner ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {
    View getExpressAdView();
    void setExpressInteractionListener(ExpressAdInteractionListener listener);
    void setSlideIntervalTime(int intervalMs);
    void render();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String msg, int code);
        void onRenderSuccess(View view, float width, float height);
    }
}
