// Stand-in for the ad SDK's AdSlot: the request values the callers set.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    String codeId, userId;
    int orientation, adCount, imageWidth, imageHeight;
    float expressWidth, expressHeight;
    MediationAdSlot mediationAdSlot;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        public Builder setUserID(String userId) { slot.userId = userId; return this; }
        public Builder setOrientation(int orientation) { slot.orientation = orientation; return this; }
        public Builder setMediationAdSlot(MediationAdSlot mediation) { slot.mediationAdSlot = mediation; return this; }
        public Builder setAdCount(int count) { slot.adCount = count; return this; }
        public Builder setExpressViewAcceptedSize(float w, float h) { slot.expressWidth = w; slot.expressHeight = h; return this; }
        public Builder setImageAcceptedSize(int w, int h) { slot.imageWidth = w; slot.imageHeight = h; return this; }
        /**
         * Returns the builder's own slot, so setter calls after build() still change it; the SDK's
         * build() makes a new AdSlot each time.
         */
        public AdSlot build() { return slot; }
    }
}
