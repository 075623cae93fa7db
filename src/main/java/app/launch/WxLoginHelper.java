/*
 * Wraps WeChat login through its open SDK. init creates and registers the API on a single shared
 * instance, and startLogin sends an authorization request. onWxResponse turns the returned error
 * code into a label, which is passed with the code to the LoginCallback last set. All state is
 * static, so init must run before startLogin, and only the most recent activity and callback are
 * kept.
 */
package app.launch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxLoginHelper {
    public IWXAPI api;
    private static Activity activity;
    private static WxLoginHelper instance;
    private static LoginCallback loginCallback;

    /**
     * Builds a JSON string for the log, then forwards the label and code to the callback; with no
     * callback set, the result is only logged.
     */
    private static void notifyLogin(String label, String code) {
        final String params = String.format("{'label':'%s','code':'%s'}", label, code);
        String json = String.format("{'type':'wxsdk','data':%s}", params);
        Log.i("WxWorkHelp", json);
        if (loginCallback != null) {
            loginCallback.onResult(label, code);
        }
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static WxLoginHelper getInstance() {
        if (instance == null) {
            instance = new WxLoginHelper();
        }
        return instance;
    }

    // Handle WeChat login response
    public static void onWxResponse(int errorCode, String code) {
        Log.i("WxWorkHelp", "Handling WeChat login response: " + errorCode + ", code: " + code);
        String label;
        // A code not listed here keeps its number in the label, so 7 becomes UNKNOWN_ERROR_7.
        switch (errorCode) {
            case BaseResp.ErrCode.ERR_OK:
                label = "SUCCESS";
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                label = "USER_CANCELED";
                break;

            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                label = "AUTH_DENIED";
                break;
            default:
                label = "UNKNOWN_ERROR_" + errorCode;
                break;
        }
        notifyLogin(label,code);
    }

    // Initialize WeChat SDK
    public static void init(Activity act) {
        Log.i("WxWorkHelp", "Initializing WeChat SDK");
        activity = act;
        WxLoginHelper.instance = WxLoginHelper.getInstance();
        // Initialize WeChat API
        WxLoginHelper.instance.api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        WxLoginHelper.instance.api.registerApp("YOUR_WECHAT_APP_ID");
        IntentFilter intentFilter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The receiver re-registers the app when WeChat broadcasts a refresh. It is registered
        // only on Android 13 and later, where the not-exported flag exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    WxLoginHelper.instance.api.registerApp("YOUR_WECHAT_APP_ID");
                }
            }, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        Log.i("WxWorkHelp", "WeChat SDK initialized");
    }

    // Start login, called from LoginHelper
    public static void startLogin() {
        Log.i("WxWorkHelp", "Cocos calling startLogin");
        // An uninitialized SDK is reported with the same label as a missing WeChat app, so callers
        // cannot tell the two cases apart.
        if (WxLoginHelper.instance == null || WxLoginHelper.instance.api == null) {
            Log.e("WxWorkHelp", "WeChat SDK not initialized");
            // Notify login failure
            notifyLogin("WECHAT_NOT_INSTALLED", "");
            return;
        }

        if (!WxLoginHelper.instance.api.isWXAppInstalled()) {
            Log.e("WxWorkHelp", "WeChat app not installed");
            // Notify WeChat app not installed
            notifyLogin("WECHAT_NOT_INSTALLED", "");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state carries the current time in milliseconds, so each request has its own value.
        req.state = "wx_login_" + System.currentTimeMillis();
        WxLoginHelper.instance.api.sendReq(req);
    }

    public static void setLoginCallback(LoginCallback callback) {
        WxLoginHelper.loginCallback = callback;
    }

    public interface LoginCallback {
        void onResult(String label, String code);
    }
}
