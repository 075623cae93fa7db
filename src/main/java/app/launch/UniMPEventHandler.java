/*
 * Routes events sent by a mini-program to the host. getEventCallBack returns onEvent as the SDK
 * listener, and onEvent switches on the event name to open a package, return to login, start
 * activities, start or stop DemoForeService, or play a rewarded video. The event data is cast to a
 * fastjson JSONObject before the switch, so every event must carry such an object or null. The
 * rewarded video reports each outcome through the caller's DCUniMPJSCallback with
 * invokeAndKeepAlive, so one script callback can receive several results in turn, such as a reward
 * and then a close.
 */
package app.launch;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mivitor.xionglaibao.DemoForeService;
import com.mivitor.xionglaibao.MainActivity;
import com.mivitor.xionglaibao.TestPageActivity;
import com.mivitor.xionglaibao.activity.PrizeActivity;

import app.ads.RewardVideoLoader;

import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

/**
 * Handles the events the mini-program sends to the host; data is the event's JSON object.
 */
public class UniMPEventHandler {
    private final Context context;
    private final MainActivity activity;

    public UniMPEventHandler(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    public IOnUniMPEventCallBack getEventCallBack() {
        return this::onEvent;
    }

    private void onEvent(String appid, String event, Object data, DCUniMPJSCallback callback) {
        Log.i("UniMPEvent", appid + " " + event + " " + data);
        // This cast runs for every event, including those that ignore data, so a non-JSONObject
        // payload throws ClassCastException here. Null passes the cast.
        JSONObject json = (JSONObject) data;
        switch (event) {
            case "updateApp":
                // The package name and its download URL come from the wgtname and wgturl keys. The
                // script callback is handed on with them.
                activity.openUniMPApp(callback, json.getString("wgtname"), json.getString("wgturl"));
                break;
            case "logout":
                // runOnUiThread shows the login screen on the main thread, whatever thread
                // delivered the event.
                activity.runOnUiThread(activity::showLoginScreen);
                break;
            case "gotoTestPage":
                context.startActivity(new Intent(context, TestPageActivity.class));
                break;
            case "gotoPrize":
                context.startActivity(new Intent(context, PrizeActivity.class));
                break;
            case "rewardVideo":
                showRewardVideo(json.getString("codeId"), json.getString("userId"), callback);
                break;
            case "startService":
                context.startService(new Intent(context, DemoForeService.class));
                break;
            case "stopService":
                context.stopService(new Intent(context, DemoForeService.class));
                break;
            default:
                // Unknown events are only logged, and their callback is never invoked.
                Log.w("UniMPEvent", "未处理的事件: " + event);
        }
    }

    private void showRewardVideo(String codeId, String userId, DCUniMPJSCallback callback) {
        // A new loader is created for each request. Its listener turns every outcome into a status
        // object sent back through the same callback.
        RewardVideoLoader loader = new RewardVideoLoader(activity, codeId, userId);
        loader.setListener(new RewardVideoLoader.RewardVideoListener() {
            @Override
            public void onReward(boolean isRewardValid, int errorCode, String transId, double ecpm) {
                // The reward result extends the base status object with the loader's validity
                // flag, error code, transaction id and ecpm.
                JSONObject result = status("reward");
                result.put("isRewardValid", isRewardValid);
                result.put("errorCode", errorCode);
                result.put("transId", transId);
                result.put("ecpm", ecpm);
                callback.invokeAndKeepAlive(result);
            }

            @Override
            public void onError() {
                callback.invokeAndKeepAlive(status("error"));
            }

            @Override
            public void onAdClose() {
                callback.invokeAndKeepAlive(status("close"));
            }

            @Override
            public void onVideoError() {
                callback.invokeAndKeepAlive(status("videoError"));
            }
        });
        loader.load();
    }

    /**
     * Builds an object with just a status key, which is the base of every result sent back to the
     * script.
     */
    private static JSONObject status(String status) {
        JSONObject result = new JSONObject();
        result.put("status", status);
        return result;
    }
}
