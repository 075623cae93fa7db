/*
 * Drives login: the agreement dialog, the agreement checkbox gate, a built-in local login, and
 * WeChat authorization followed by a POST to the login API. A WeChat login runs loginWithWechat,
 * which shows the shared progress dialog. Then onWechatAuthResult builds the request through
 * postLoginRequest on success, and OkHttp's callback hands the body to handleLoginResponse.
 * handleLoginResponse saves the token, user id, wgtname and wgturl under "AppPrefs" and sets the
 * "logined" flag in "login_pref", which isLoggedIn reads and logout clears. onWechatAuthResult and
 * postLoginRequest use the static progressDialog, so one of the login entry points must have
 * created it first.
 */
package app.launch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mivitor.xionglaibao.MainActivity;
import com.mivitor.xionglaibao.R;
import com.mivitor.xionglaibao.activity.WebViewActivity;

import util.DeviceHelper;
import app.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoginHelper {
    private String tag = "LoginHelper";
    private final Context context;
    private final MainActivity activity;

    /**
     * Static, so all instances share one dialog. The login entry points create it; the request
     * callbacks, a failed body build, or a WeChat result other than SUCCESS dismiss it.
     */
    private static ProgressDialog progressDialog;
    /**
     * Parsed once and reused for every login request body, declaring UTF-8 JSON.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public LoginHelper(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    // 在登录成功后调用
    public void setLogined(boolean logined) {
        // Writes the flag to "login_pref", a file separate from "AppPrefs" where saveLoginInfo
        // keeps the token. apply() writes to disk asynchronously, but isLoggedIn sees the new
        // value at once.
        SharedPreferences preferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("logined", logined).apply();
    }

    // 登出时调用
    public void logout() {
        // Clears only the flag; the token and user id saved in "AppPrefs" stay in place.
        SharedPreferences preferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        preferences.edit().putBoolean("logined", false).apply();
    }

    // 检查登录状态
    public boolean isLoggedIn() {
        // Defaults to false when the flag has never been written, e.g. on a first launch.
        SharedPreferences preferences = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        return preferences.getBoolean("logined", false);
    }

    /**
     * Lets the caller decide what agreeing or declining means; showAgreementDialog only forwards
     * the button press.
     */
    public interface PrivacyConsentListener {
        void onDecline();
        void onAccept();
    }

    /**
     * Receives the saved values, with wgtname and wgturl already replaced by defaults when the
     * server omitted them; only the WeChat path supplies one.
     */
    public interface LoginCallback {
        void onLoginSuccess(String token, String userid, String wgtname, String wgturl);
    }

    /**
     * A null listener is tolerated, and the button then only closes the dialog, which AlertDialog
     * does on any button press.
     */
    private static void acceptPrivacy(PrivacyConsentListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onAccept();
        }
    }

    private static void declinePrivacy(PrivacyConsentListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onDecline();
        }
    }

    public void showAgreementDialog(final PrivacyConsentListener listener) {
        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("星云通服务协议与隐私政策");

        // 使用SpannableString创建富文本
        String fullText = "感谢您使用星云通APP,在您使用软件过程中,我们可能会对您的部分个人信息进行收集,使用和共享。\n" +
                "请仔细阅读《用户协议》和《隐私政策》，并确定完全了解我们对您个人信息的处理规则\n"
                + "如您同意《服务协议》与《隐私政策》,请点击“同意”开始使用星云通,我们会尽全力保护您的个人信息安全。";

        // The text holds 《隐私政策》 twice and 《服务协议》 once. The indexOf calls below take the first
        // match, so only 《用户协议》 and the first 《隐私政策》, both on the second line, become links.
        SpannableString spannableString = new SpannableString(fullText);

        // 为"用户协议"设置点击事件（确保与文本中的精确位置匹配）
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 跳转到用户协议页面
                openWebPage("https://service.example/lmUser.html", "用户协议");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                // super applies the default link style first, and these two calls then force an
                // underline and a blue colour.
                ds.setColor(Color.BLUE);
            }
        };

        // 精确匹配"《用户协议》"的位置
        int userAgreementStart = fullText.indexOf("《用户协议》");
        // The span covers the brackets too: the title is 6 chars, so a match at index s gives the
        // range [s, s+6). If the text is edited so the title disappears, indexOf returns -1 and
        // setSpan throws IndexOutOfBoundsException.
        int userAgreementEnd = userAgreementStart + "《用户协议》".length();
        spannableString.setSpan(userAgreementSpan, userAgreementStart, userAgreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 为"隐私政策"设置点击事件
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // 跳转到隐私政策页面
                openWebPage("https://service.example/lmPrivacy.html", "隐私政策");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.BLUE);
            }
        };

        // 精确匹配"《隐私政策》"的位置
        int privacyStart = fullText.indexOf("《隐私政策》");
        // Same rule as above; the later 《隐私政策》 on the third line stays plain text.
        int privacyEnd = privacyStart + "《隐私政策》".length();
        spannableString.setSpan(privacySpan, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 将SpannableString设置到TextView中
        TextView textView = new TextView(context);
        textView.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Padding is in raw pixels, so its visual size varies with screen density.
        textView.setPadding(50, 50, 50, 50); // 内边距

        // 设置自定义视图
        FrameLayout container = new FrameLayout(context);
        container.addView(textView);
        builder.setView(container);

        builder.setPositiveButton("同意", (dialog, which) -> acceptPrivacy(listener,dialog, which));
        builder.setNegativeButton("不同意", (dialog, which) -> declinePrivacy(listener,dialog, which));

        // Back and outside taps don't close the dialog, so leaving it takes one of the two
        // buttons.
        builder.setCancelable(false);

        builder.create().show();
    }

    /**
     * 使用内置的登录数据完成登录
     * */
    public void loginWithLocalToken() {

        // 协议状态
        CheckBox cbAgreement = activity.findViewById(R.id.cbAgreement);

        // Both login entry points share this gate; returning here leaves progressDialog untouched.
        if (!cbAgreement.isChecked()) {
            ToastUtil.show(context, "请先阅读并同意用户协议和隐私政策");
            return;
        }
        // 显示登录中对话框
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("登录中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Dismissed straight after show(), before the synchronous processing below, so the dialog
        // appears at most briefly.
        progressDialog.dismiss();
        // 处理数据 保存登录信息
        String str = "{\"code\":0,\"data\":{\"coin\":25418,\"token\":\"TOKEN_PLACEHOLDER\",\"userid\":6,\"token_type\":\"bearer\",\"expires_in\":1555200000}}";

        // Feeds a fixed response through the same handler as the network path. Traced: code is 0,
        // userid 6 reads back as "6", and with no wgtname or wgturl in data both take their
        // defaults. The null callback means onLoginSuccess doesn't fire.
        handleLoginResponse(str,null);

        // apply() in saveLoginInfo updates the in-memory prefs first, so these reads return the
        // values just stored.
        SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        String flytoken = prefs.getString("flytoken", null);
        String flyuserid = prefs.getString("flyuserid", null);
        String wgtname = prefs.getString("wgtname", null);
        String wgturl = prefs.getString("wgturl", null);
    }

    /**
     * 使用微信登录
     * */
    public void loginWithWechat() {
        // 协议状态
        CheckBox cbAgreement = activity.findViewById(R.id.cbAgreement);
        if (!cbAgreement.isChecked()) {
            ToastUtil.show(context, "请先阅读并同意用户协议和隐私政策");
            return;
        }
        // 显示登录中对话框
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("登录中...");
        progressDialog.setCancelable(false);
        // Left showing: unlike the local path, nothing in this method dismisses it.
        progressDialog.show();
        //微信授权方法
        WxLoginHelper.startLogin();
    }

    /**
     * Only "SUCCESS" sends code to the server. Every other result closes the progress dialog,
     * shows a toast and returns.
     */
    public void onWechatAuthResult(String result, String code, LoginCallback callback) {
        // result must not be null: equals tolerates null, but the switch below then throws
        // NullPointerException after the dialog is dismissed.
        if (!"SUCCESS".equals(result)) {
            progressDialog.dismiss();
        }
        switch (result) {
            case "SUCCESS":
                DeviceHelper deviceInfo = new DeviceHelper(activity);
                // 授权成功，处理后续操作
                String label = "tZcKQCp1";
                org.json.JSONObject deviceObj = deviceInfo.getDeviceInfo();
                String imei = deviceInfo.getImei();
                // 调用API
                postLoginRequest(code, label, deviceObj, imei, new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // 在后台线程中隐藏ProgressDialog
                        progressDialog.dismiss();
                        // isSuccessful covers HTTP 200 to 299; any other status only toasts its
                        // code, e.g. "请求失败: 500".
                        if (response.isSuccessful()) {
                            try {
                                ResponseBody responseBody = response.body();
                                if (responseBody != null) {
                                    // string() reads the whole body and closes it, so it can be
                                    // called only once.
                                    String responseData = responseBody.string();

                                    // 保存登录信息
                                    handleLoginResponse(responseData, callback);
                                } else {
                                    Log.e(tag, "responseBody is null");
                                }
                            } catch (JSONException e) {
                                // Catches fastjson's JSONException thrown while the body is
                                // handled; other exceptions propagate to OkHttp.
                                Log.e(tag, "JSON解析失败", e);
                                ToastUtil.show(context, "服务器繁忙,数据异常,请稍后再试.");
                            }
                        } else {
                            // 请求失败的处理
                            response.close();
                            // The status code stays readable after close(); only the body is
                            // released.
                            ToastUtil.show(context, "请求失败: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 在后台线程中隐藏ProgressDialog
                        progressDialog.dismiss();
                        // 请求失败的处理
                        ToastUtil.show(context, "网络请求失败: 请检查网络");
                    }
                });
                break;
            case "USER_CANCELED":
                ToastUtil.show(context, "用户取消登录");
                break;
            case "AUTH_DENIED":
                ToastUtil.show(context, "授权被拒绝");
                break;
            case "WECHAT_NOT_INSTALLED":
                ToastUtil.show(context, "请先安装微信客户端");
                break;
            // Any result string not listed above lands here.
            default:
                ToastUtil.show(context, "登录失败!");
        }
    }

    /**
     * POST登录请求
     *
     * @param code  登录凭证
     * @param label 标签参数
     * @param deviceInfo 设备信息
     * @param imei 设备标识
     * @param callback 回调接口
     */

    public void postLoginRequest(String code, String label, org.json.JSONObject deviceInfo, String imei,
                                 Callback callback) {
        // 创建请求体 JSON
        final JSONObject json = new JSONObject();
        // The fastjson put calls don't throw JSONException; the catch covers JSON.parseObject.
        // When it fires, the dialog closes and callback is never passed to OkHttp, so neither
        // onResponse nor onFailure follows.
        try {
            json.put("code", code);
            json.put("label", label);
            // 将 org.json 对象转换为 fastjson 对象
            json.put("device_info", JSON.parseObject(deviceInfo.toString()));
            json.put("imei", imei);
            // readInviteCode returns null on any failure, and that null is put as the invite_code
            // value.
            json.put("invite_code",readInviteCode());
        } catch (JSONException e) {
            Log.e(tag, "创建请求体失败", e);
            progressDialog.dismiss();
            return;
        }

        Log.d(tag, "请求数据: " + json);

        // 创建 OkHttpClient 实例
        OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build();

        // 创建 RequestBody
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, json.toString());

        // 创建请求
        Request request = new Request.Builder()
                .url("https://lm.service.example/api/wxweblogin")
                .post(requestBody)
                .build();

        // 发送请求
        client.newCall(request).enqueue(callback);
    }

    /**
     * Shared by the local and network paths, so it may run on an OkHttp thread. Only code 0 counts
     * as success; any other code, e.g. 1, shows a failure toast and leaves both preference files
     * unchanged.
     */
    private void handleLoginResponse(String responseData, LoginCallback callback) {

        JSONObject responseJson = DeviceHelper.parseResponse(responseData);
        // 解析返回的数据
        int code = responseJson.getIntValue("code");
        if (code == 0) {
            // data must be present when code is 0: getJSONObject returns null for a missing key,
            // and the next line then throws.
            JSONObject data = responseJson.getJSONObject("data");
            String token = data.getString("token");
            // fastjson's getString turns a numeric userid into text, e.g. 6 becomes "6".
            String userid = data.getString("userid");
            String wgtname = data.getString("wgtname");
            String wgturl = data.getString("wgturl");

            // Defaults apply per field, so a response with only wgturl keeps it and still gets the
            // default wgtname.
            if(wgtname ==null){
                wgtname = "__UNI__APPID";
            }
            if(wgturl == null){
                wgturl = "https://service.example/__UNI__APPID.wgt";
            }

            Log.e(tag,userid);

            // 保存登录信息
            saveLoginInfo(token, userid, wgtname, wgturl);
            // The flag is set after the values are saved, so the in-memory prefs hold the token
            // before isLoggedIn can report true.
            setLogined(true);
            ToastUtil.show(context, "登录成功");

            // Null for the local login, which therefore ends after the toast.
            if(callback != null)
            callback.onLoginSuccess(token, userid, wgtname, wgturl);

        } else {
            ToastUtil.show(context, "登录失败,请稍后再试!");
        }
    }

    /**
     * Returns invite_code from the bundled asset invite_config.json. It returns null when the file
     * is missing, unreadable or not JSON, or when it lacks the key.
     */
    public String readInviteCode() {
        try {
            // 1. 从assets读取文件
            InputStream is = context.getAssets().open("invite_config.json");
            // available() serves as the file size. A single read may return fewer bytes, and then
            // the warning is logged and the unfilled tail of the buffer stays zero bytes.
            int length = is.available();
            byte[] buffer = new byte[length];
            int read = is.read(buffer);
            if (read != length) {
                Log.w(tag, "读取的字节数与预期不符: " + read + " vs " + length);
            }
            is.close();

            // 2. 转换为字符串（UTF-8）
            String jsonString = new String(buffer, "UTF-8");

            // 3. 直接解析为 JSONObject
            JSONObject jsonObject = JSON.parseObject(jsonString);

            // 4. 返回 invite_code 字段
            return jsonObject.getString("invite_code");

        } catch (Exception e) {
            // Catching Exception keeps a bad asset from stopping the login request; the caller
            // sends null instead.
            Log.e(tag, "读取邀请码失败", e);
            return null;
        }
    }

    public void saveLoginInfo(String token, String userid, String wgtname, String wgturl) {
        SharedPreferences prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // One editor applies all four values together; a null value removes that key instead of
        // storing it.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("flytoken", token);
        editor.putString("flyuserid", userid);
        editor.putString("wgtname", wgtname);
        editor.putString("wgturl", wgturl);
        editor.apply();
    }

    /**
     * 在应用内的WebView页面中打开网页
     * @param url 要打开的URL
     * @param title 页面标题
     */
    public void openWebPage(String url,String title) {
        // 跳转到WebViewActivity
        Intent intent = new Intent(context, WebViewActivity.class);
        // 传递URL和标题作为参数
        intent.putExtra("url", url);
        intent.putExtra("title", title);

        // Both agreement links in showAgreementDialog open through here.
        context.startActivity(intent);
    }

}
