/*
 * Gathers device facts from Build and from the held activity's TelephonyManager, and parses login
 * replies. getDeviceInfo builds an org.json object while parseResponse returns fastjson's
 * JSONObject, so callers handle two JSON libraries.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts sent with the WeChat login, and the parser of the login server's reply.
 */
public class DeviceHelper {
    private final Activity activity;

    public DeviceHelper(Activity activity) {
        this.activity = activity;
    }

    public JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("android_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            Log.e("DeviceHelper", "设备信息失败", e);
        }
        return info;
    }

    /**
     * Empty when the IMEI can't be read: no permission, or no phone.
     */
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists from Android O (API 26). Earlier releases use getDeviceId, and a null
            // from either becomes an empty string.
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei != null ? imei : "";
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * Throws fastjson's JSONException for a reply that is not JSON.
     */
    public static com.alibaba.fastjson.JSONObject parseResponse(String response) {
        return JSON.parseObject(response);
    }
}
