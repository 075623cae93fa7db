// Stand-in for the ad SDK's ad loader (behind TTAdNative): serves one StandInAd per load.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.function.BiConsumer;

class StandInAdNative implements TTAdNative {
    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    private StandInAd ad(AdSlot slot) {
        return new StandInAd(context, slot);
    }

    // Reports the error and returns false when the slot cannot be served.
    private static boolean ok(AdSlot slot, BiConsumer<Integer, String> onError) {
        if (!TTAdSdk.isInitSuccess()) {
            onError.accept(1, "ad sdk has not started");
        } else if (slot == null || slot.codeId == null || slot.codeId.isEmpty()) {
            onError.accept(2, "ad slot has no code id");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Each load calls its listener before returning, with no network request, where the SDK
     * answers later; a load fails only when the SDK has not started or the slot has no code id.
     */
    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (ok(slot, listener::onError)) {
            StandInAd ad = ad(slot);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        }
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (ok(slot, listener::onError)) {
            listener.onNativeExpressAdLoad(Collections.singletonList(ad(slot)));
        }
    }

    @Override
    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener listener) {
        if (ok(slot, listener::onError)) {
            listener.onDrawFeedAdLoad(Collections.singletonList(ad(slot)));
        }
    }

    @Override
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (ok(slot, listener::onError)) {
            listener.onFeedAdLoad(Collections.singletonList(ad(slot)));
        }
    }
}
