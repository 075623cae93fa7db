// Stand-in for the ad SDK's served ads: one class plays every ad kind the callers load.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.UUID;

class StandInAd implements TTRewardVideoAd, TTNativeExpressAd, TTDrawFeedAd,
        MediationNativeManager, MediationAdEcpmInfo {
    private final View view;
    private final AdSlot slot;
    private RewardAdInteractionListener rewardListener;
    private ExpressAdInteractionListener expressListener;
    private ExpressRenderListener renderListener;

    StandInAd(Context context, AdSlot slot) {
        this.view = new View(context);
        view.setBackgroundColor(Color.rgb(255, 152, 0)); // placeholder for the ad's creative
        this.slot = slot;
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        rewardListener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        RewardAdInteractionListener l = rewardListener;
        if (l == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("transId", UUID.randomUUID().toString());
        l.onAdShow();
        l.onVideoComplete();
        l.onRewardVerify(true, 0, "", 0, "");
        l.onRewardArrived(true, 0, extra);
        l.onAdClose();
    }

    @Override public View getExpressAdView() { return view; }
    @Override public View getAdView() { return view; }
    @Override public void setExpressInteractionListener(ExpressAdInteractionListener l) { expressListener = l; }
    @Override public void setExpressRenderListener(ExpressRenderListener l) { renderListener = l; }
    /**
     * Ignored here, unlike the SDK, which rotates banner ads at this interval.
     */
    @Override public void setSlideIntervalTime(int intervalMs) { }

    // Reports the express size (dp) when the slot asked for one, else the accepted image size (px).
    @Override
    public void render() {
        float w = slot.expressWidth > 0 ? slot.expressWidth : slot.imageWidth;
        float h = slot.expressHeight > 0 ? slot.expressHeight : slot.imageHeight;
        if (expressListener != null) {
            expressListener.onRenderSuccess(view, w, h);
        }
        if (renderListener != null) {
            renderListener.onRenderSuccess(view, w, h, true);
        }
    }

    @Override public MediationNativeManager getMediationManager() { return this; }
    @Override public boolean isExpress() { return true; }
    @Override public MediationAdEcpmInfo getShowEcpm() { return this; }
    @Override public String getEcpm() { return "0"; } // no bidding happens here
    @Override public String getSdkName() { return "stand-in"; }
    @Override public String getSlotId() { return slot.codeId; }
}
