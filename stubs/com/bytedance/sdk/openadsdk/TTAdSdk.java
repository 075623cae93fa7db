// Stand-in for the ad SDK's TTAdSdk: keeps the config and starts when it has an app id.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager MANAGER = StandInAdNative::new;
    private static Context context;
    private static TTAdConfig config;
    private static boolean started;

    public interface Callback {
        void success();
        void fail(int code, String message);
    }

    public static void init(Context ctx, TTAdConfig cfg) {
        context = ctx;
        config = cfg;
    }

    /**
     * Calls back at once on the calling thread and checks only for an app id, while the SDK's
     * start sets up asynchronously and can fail for other reasons.
     */
    public static void start(Callback callback) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            callback.fail(1, "init was not given a config with an app id");
        } else {
            started = true;
            callback.success();
        }
    }

    public static boolean isInitSuccess() {
        return started;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
