/*
 * Robolectric tests of the jobs the app runs against StandInServer: WeChat login, its failures,
 * and the mini-program update event. Each test sets up the device and the served files, drives the
 * app through the base class's helpers, then waits on one visible effect before checking anything,
 * since the work ends later. The checks then read what reached the server, what was saved in
 * preferences and on disk, the dialogs and toasts shown, and the activity started.
 */
package com.mivitor.xionglaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import app.launch.WgtLauncher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.StandInServer;

public class ServerJobsTest extends AppTestBase {

    /**
     * Reads the login flag, defaulting to false so a preference never written counts as logged
     * out.
     */
    private boolean loggedIn() {
        return app.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getBoolean("logined", false);
    }

    @Test
    public void weChatLoginSendsTheDeviceToTheServerThenSavesTheLoginAndFetchesTheWgt() throws Exception {
        // A granted READ_PHONE_STATE and a fixed IMEI give the login request a known device id,
        // checked against the sent imei below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("356938035643809");
        installWeChat();
        // The wgt must be served before login, because the login ends by fetching it; the file and
        // the saved URL are checked below.
        serve(WGT_NAME + ".wgt", wgt(WGT_NAME));
        MainActivity activity = loginScreen(true);
        click(activity, "微信登录");
        answerFromWeChat(BaseResp.ErrCode.ERR_OK, "wx-code");
        // The process kill ends the whole chain of login, save, download and restart, so every
        // check after this sees its finished state.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));

        JSONObject sent = JSON.parseObject(server.lastLoginRequest);
        assertEquals("wx-code", sent.getString("code"));
        assertEquals("tZcKQCp1", sent.getString("label"));
        assertNotNull(sent.getJSONObject("device_info").getString("model"));
        assertEquals("356938035643809", sent.getString("imei"));
        assertEquals("YOUR_INVITE_CODE", sent.getString("invite_code"));
        SharedPreferences prefs = app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // The empty-string default makes a missing token fail this check instead of throwing.
        assertFalse(prefs.getString("flytoken", "").isEmpty());
        assertNotNull(prefs.getString("flyuserid", null));
        assertEquals(WGT_NAME, prefs.getString("wgtname", null));
        assertEquals("https://service.example/" + WGT_NAME + ".wgt", prefs.getString("wgturl", null));
        assertTrue(loggedIn());
        // The wgt came from the host with its progress shown, and the app restarts to run it.
        assertEquals("100%", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_progress)).getText().toString());
        assertTrue(new File(app.getExternalCacheDir(), WGT_NAME + ".wgt").isFile());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrUnreachableLoginShowsItsToastAndClosesTheProgressDialog() throws Exception {
        installWeChat();
        MainActivity activity = loginScreen(true);
        click(activity, "微信登录");
        // Taken right after the click and before WeChat answers, so this is the dialog shown for
        // this attempt.
        Dialog progress = ShadowDialog.getLatestDialog();
        // An OK answer with no code must be refused and give the generic login-failed toast.
        answerFromWeChat(BaseResp.ErrCode.ERR_OK, null);
        waitFor(() -> "登录失败,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());

        // With the server stopped, the second attempt cannot connect, which must give the
        // network-failure toast instead.
        StandInServer.stop();
        click(activity, "微信登录");
        Dialog again = ShadowDialog.getLatestDialog();
        answerFromWeChat(BaseResp.ErrCode.ERR_OK, "wx-code");
        waitFor(() -> "网络请求失败: 请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isShowing());
        assertFalse(loggedIn());
    }

    @Test
    public void updateAppEventFetchesReleasesAndReopensTheMiniProgram() throws Exception {
        MainActivity activity = openOnDisk(WGT_NAME);
        // Kept so the inequality below shows that the update reopened the mini program as a new
        // instance.
        IUniMP before = WgtLauncher.getOpenedApp(WGT_NAME);
        // Same name, new content: the released manifest must then contain v2.
        serve(WGT_NAME + ".wgt", wgt("v2"));
        DCUniMPJSCallback callback = new DCUniMPJSCallback();
        send("updateApp", "{\"wgtname\":\"" + WGT_NAME + "\",\"wgturl\":\"https://service.example/" + WGT_NAME + ".wgt\"}", callback);
        // The callback collects every message; the first must be a progress status and the last
        // the completion message.
        waitFor(() -> callback.received.toString().contains("success"));

        assertEquals("progress", ((JSONObject) callback.received.get(0)).getString("status"));
        assertEquals("小程序更新完成", ((JSONObject) callback.received.get(callback.received.size() - 1)).getString("message"));
        assertTrue(new String(Files.readAllBytes(new File(app.getExternalCacheDir(), "../apps/" + WGT_NAME + "/manifest.json").toPath()),
                StandardCharsets.UTF_8).contains("v2"));
        assertNotEquals(before, WgtLauncher.getOpenedApp(WGT_NAME));
        assertFalse(activity.isFinishing());
        // A later close, not caused by an update, exits the app.
        WgtLauncher.getOpenedApp(WGT_NAME).closeUniMP();
        waitFor(activity::isFinishing);
    }
}
