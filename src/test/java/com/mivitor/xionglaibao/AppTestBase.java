/*
 * Base for Robolectric tests that run the whole app. Before each test it empties the served
 * folder, starts StandInServer on it for package WGT_NAME, and resets App and WgtLauncher statics,
 * so each test starts as a fresh process would. Helpers then arrange state (a saved login, a
 * package on disk, files to serve), drive the UI by visible text or dialog buttons, and play
 * events from the mini-program SDK and answers from WeChat. Each UI helper idles the main looper
 * afterwards, and waitFor also gives background threads real time, so assertions see the settled
 * result.
 */
package com.mivitor.xionglaibao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.launch.WgtLauncher;

import com.alibaba.fastjson.JSON;
import com.mivitor.xionglaibao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.StandInServer;

/** The app in its host: the stand-in server up on a folder of its own, statics as a new process has them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The folder that serve writes into. newProcess empties it first, so no served file outlives
     * its test.
     */
    static final File SERVED = new File("target/stand-in-server");
    /**
     * The package name given to StandInServer, and the app id that send addresses events to.
     */
    static final String WGT_NAME = "__UNI__SERVED";
    /**
     * Replaced by a new server in every newProcess.
     */
    static StandInServer server;
    App app;

    @Before
    public void newProcess() throws Exception {
        SERVED.mkdirs();
        // Deletes only direct children, which is where serve writes.
        for (File f : SERVED.listFiles()) {
            f.delete();
        }
        server = StandInServer.start(SERVED, WGT_NAME, "https://service.example/" + WGT_NAME + ".wgt");
        // These statics survive between tests in one JVM. Clearing them makes App and WgtLauncher
        // behave as in a fresh process.
        App.sdkInitialized = false;
        App.initAppStatus = false;
        WgtLauncher.isUpdating = false;
        // FileProvider caches its roots, while each test has a new external files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The Robolectric application is the app's own App class, so its statics and onCreate can
        // be driven directly.
        app = (App) RuntimeEnvironment.getApplication();
    }

    /** Saves a login as the app does, then runs App.onCreate again as a new process would. */
    void loggedIn(String wgtname, String wgturl) {
        // commit writes synchronously, so the App.onCreate call below reads these values.
        app.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().putBoolean("logined", true).commit();
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
                .putString("wgtname", wgtname).putString("wgturl", wgturl).commit();
        // Runs onCreate a second time on the same App object, now with the login saved.
        app.onCreate();
    }

    /** MainActivity of a logged-in user whose wgt is already on disk, run until it is open. */
    MainActivity openOnDisk(String appId) throws Exception {
        loggedIn(appId, "https://service.example/" + appId + ".wgt");
        // Places the package at <external cache>/<appId>.wgt before the launch.
        Files.write(new File(app.getExternalCacheDir(), appId + ".wgt").toPath(), wgt(appId));
        // Remembers what getOpenedApp returned before launch. The wait ends only when it returns a
        // different object, so a value left from earlier cannot end it at once.
        Object earlier = WgtLauncher.getOpenedApp(appId);
        MainActivity activity = launch();
        waitFor(() -> WgtLauncher.getOpenedApp(appId) != earlier);
        return activity;
    }

    /** Plays the mini-program sending an event to the host. */
    static void send(String event, String data, DCUniMPJSCallback callback) {
        // Parses data with fastjson, matching the JSONObject that UniMPEventHandler casts to.
        // Idling afterwards lets the handling finish before the caller asserts.
        DCUniMPSDK.getInstance().sendNativeEvent(WGT_NAME, event, JSON.parseObject(data), callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A mini-program package: a zip holding its manifest. */
    static byte[] wgt(String appId) throws Exception {
        // The zip holds only manifest.json with the app id, such as an object whose id is
        // __UNI__DISK.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(("{\"id\":\"" + appId + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Closing the ZipOutputStream in the try writes the zip's end records, so toByteArray must
        // come after it.
        return bytes.toByteArray();
    }

    static void serve(String name, byte[] content) throws Exception {
        Files.write(new File(SERVED, name).toPath(), content);
    }

    MainActivity launch() {
        // setup runs create, start, postCreate, resume and visible, so the returned activity is on
        // screen.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity on the login screen, the agreement accepted in its dialog and box. */
    MainActivity loginScreen(boolean agreed) {
        // The agreement dialog is left open. Only the check box is set, directly rather than by a
        // click.
        MainActivity activity = launch();
        waitFor(() -> activity.findViewById(R.id.cbAgreement) != null);
        ((CheckBox) activity.findViewById(R.id.cbAgreement)).setChecked(agreed);
        return activity;
    }

    /** Clicks the view that shows text, as a user's tap on it. */
    static void click(View root, String text) {
        // A missing view fails the test, naming the text sought, instead of throwing a
        // NullPointerException.
        View view = find(root, text);
        if (view == null) {
            fail("no view shows " + text);
        }
        // Idling after performClick runs whatever the click handler posted to the main looper.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // contentEquals compares against the shown text, which may be a Spanned rather than a
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The search is depth-first with children in order, so the first match in layout order
        // wins when several views show the same text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void press(AlertDialog dialog, int button) {
        // button is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. Idling runs what the
        // button's listener posts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, String text) {
        // The decor view is the root of the whole window, so the search covers the content view
        // too.
        click(activity.getWindow().getDecorView(), text);
    }

    /** Installs a WeChat app signed as the WeChat SDK expects. */
    void installWeChat() throws Exception {
        // Reads, from the SDK's private static field, the signature the SDK compares against, so
        // the installed package matches without the value being written here.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        // Robolectric's package manager then reports this package as installed.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** Plays WeChat's answer to the login request: it reaches the app's WXEntryActivity. */
    void answerFromWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        // Packs the response fields into the bundle the same way the SDK does, then adds the
        // wx_token_key entry.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The SDK's send starts an activity, which Robolectric records instead of launching.
        MMessageActV2.send(app, args);
        Intent answer;
        // Skips activities started earlier in the test until the one aimed at WXEntryActivity. If
        // none is left, getNextStartedActivity returns null and the loop throws.
        do {
            answer = shadowOf(app).getNextStartedActivity();
        } while (!WXEntryActivity.class.getName().equals(answer.getComponent().getClassName()));
        // create alone runs WXEntryActivity.onCreate, which hands the intent to WxLoginHelper's
        // api and finishes.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 seconds of wall-clock time, because background threads such as
        // WgtDownloader's run in real time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs what is due, and what the app polls for every 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The short sleep gives background threads time to run between looper turns.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs what was posted while the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
