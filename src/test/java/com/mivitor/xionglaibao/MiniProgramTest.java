/*
 * Covers the mini-program side of the app. The tests check that a package on disk is released and
 * opened once App.initAppStatus is set, and that a package that fails to release is downloaded
 * again before a restart. They also cover closing the mini-program exiting the app, each event
 * being routed by UniMPEventHandler, the goMore ad component, the foreground service's
 * notification, and MainActivity.restartApp. Most tests start from loggedIn or openOnDisk in
 * AppTestBase, so App.onCreate has already run with a saved login. A restart is observed as a
 * started MainActivity intent plus ShadowProcess reporting this process as killed.
 */
package com.mivitor.xionglaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.launch.WgtLauncher;

import com.alibaba.fastjson.JSONObject;
import com.mivitor.xionglaibao.activity.PrizeActivity;
import com.mivitor.xionglaibao.components.TestText;
import com.taobao.weex.WXSDKEngine;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.unimp.DCUniMPJSCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class MiniProgramTest extends AppTestBase {

    @Test
    public void wgtOnDiskIsReleasedAndOpenedOnceBothSdksReportInit() throws Exception {
        loggedIn("__UNI__DISK", "https://service.example/__UNI__DISK.wgt");
        Files.write(new File(app.getExternalCacheDir(), "__UNI__DISK.wgt").toPath(), wgt("__UNI__DISK"));
        // Cleared after loggedIn, whose App.onCreate has already run, so the launch below finds
        // the flag unset.
        App.initAppStatus = false;
        launch();
        // Some toast must appear, showing the launch went through its first pass, yet nothing is
        // opened while the flag is false.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(WgtLauncher.getOpenedApp("__UNI__DISK"));
        // Setting the flag is enough. The app polls for it, and waitFor's 10 ms looper steps drive
        // that polling.
        App.initAppStatus = true;
        waitFor(() -> WgtLauncher.getOpenedApp("__UNI__DISK") != null);
        // Releasing unpacks the package into apps/<appId> beside the external cache folder, so its
        // manifest appears there.
        assertTrue(new File(app.getExternalCacheDir(), "../apps/__UNI__DISK/manifest.json").isFile());
    }

    @Test
    public void wgtThatFailsToReleaseIsFetchedAgainAndTheAppRestarts() throws Exception {
        loggedIn(WGT_NAME, "https://service.example/" + WGT_NAME + ".wgt");
        // Three bytes that are not a zip, so releasing fails, while the server holds a valid
        // package under the same name.
        Files.write(new File(app.getExternalCacheDir(), WGT_NAME + ".wgt").toPath(), new byte[] {1, 2, 3});
        serve(WGT_NAME + ".wgt", wgt(WGT_NAME));
        launch();
        waitFor(() -> "资源初始化失败，正在重新下载".equals(ShadowToast.getTextOfLatestToast()));
        // The new download completes and the app restarts, which shows as this process kill and
        // the MainActivity start checked next.
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheMiniProgramExitsTheApp() throws Exception {
        MainActivity activity = openOnDisk("__UNI__CLOSE");
        WgtLauncher.getOpenedApp("__UNI__CLOSE").closeUniMP();
        // Idling runs what the close posted to the main looper before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void eachMiniProgramEventReachesItsPart() throws Exception {
        // Opened under WGT_NAME, the app id that send uses, so events reach this app's handler.
        MainActivity activity = openOnDisk(WGT_NAME);
        // A null callback is passed for events whose handlers never use it.
        send("gotoTestPage", "{}", null);
        assertEquals(TestPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        send("gotoPrize", "{}", null);
        assertEquals(PrizeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        send("startService", "{}", null);
        // getNextStartedService and getNextStoppedService consume their records, so each send is
        // matched with its own result.
        assertEquals(DemoForeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        send("stopService", "{}", null);
        assertEquals(DemoForeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Its received list records each invokeAndKeepAlive result in order.
        DCUniMPJSCallback reward = new DCUniMPJSCallback();
        // With a codeId, the loader reports a reward and then a close.
        send("rewardVideo", "{\"codeId\":\"reward-slot\",\"userId\":\"6\"}", reward);
        JSONObject result = (JSONObject) reward.received.get(0);
        assertEquals("reward", result.getString("status"));
        assertTrue(result.getBooleanValue("isRewardValid"));
        assertFalse(result.getString("transId").isEmpty());
        assertEquals("close", ((JSONObject) reward.received.get(1)).getString("status"));
        DCUniMPJSCallback failed = new DCUniMPJSCallback();
        // With codeId absent, fastjson's getString returns null, and the loader reports an error.
        send("rewardVideo", "{\"userId\":\"6\"}", failed);
        assertEquals("error", ((JSONObject) failed.received.get(0)).getString("status"));

        // logout runs showLoginScreen on the UI thread, and the idle in send lets it finish before
        // the asserts.
        send("logout", "{}", null);
        assertNotNull(activity.findViewById(R.id.cbAgreement));
        assertFalse(app.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getBoolean("logined", false));
    }

    @Test
    public void goMoreComponentLoadsEachAdKindIntoItsContainerAndClosesIt() throws Exception {
        // Only App.onCreate with a saved login is needed. The null URL removes wgturl from the
        // preferences.
        loggedIn(WGT_NAME, null);
        UniSDKInstance instance = new UniSDKInstance(app);
        TestText component = null;
        for (String kind : new String[] {"banner", "draw", "mediation"}) {
            // The component class is looked up by its registered name, goMore, and built by
            // reflection with a null parent and null data.
            component = (TestText) WXSDKEngine.getComponent("goMore")
                    .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(instance, null, null);
            FrameLayout container = component.getHostView();
            component.setAdId(kind + "-slot");
            component.setAdTtype(kind);
            component.setRwidth(750);
            // Before a height is set, the container holds a TextView. After setRheight, it holds
            // exactly one child, and that child is the ad view.
            assertTrue(container.getChildAt(0) instanceof TextView);
            component.setRheight("150");
            assertEquals(1, container.getChildCount());
            assertFalse(kind, container.getChildAt(0) instanceof TextView);
        }
        // Closes the last component built, the mediation one.
        component.closeAd();
        assertEquals(0, component.getHostView().getChildCount());
        // firedEvents records what the component fired through its UniSDKInstance.
        UniSDKInstance.FiredEvent closed = instance.firedEvents.get(0);
        assertEquals("onAdClose", closed.type);
        assertEquals("close", ((Map<?, ?>) closed.data.get("detail")).get("type"));
    }

    @Test
    public void foregroundServiceKeepsAnOngoingNotificationUntilDestroyed() {
        // create, then startCommand(0, 1), runs onStartCommand with flags 0 and start id 1, which
        // puts the service in the foreground.
        ServiceController<DemoForeService> controller = Robolectric.buildService(DemoForeService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(1024, shadowOf(controller.get()).getLastForegroundNotificationId());
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is looked up by the notification's own channel id, so this also checks that
        // the channel was created.
        assertEquals("星云通", manager.getNotificationChannel(notification.getChannelId()).getName());
        controller.destroy();
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void restartAppStartsTheLauncherAndKillsTheProcess() {
        MainActivity activity = loginScreen(false);
        // restartApp is static and takes any context; here it gets the activity on the login
        // screen.
        MainActivity.restartApp(activity);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
        // activity, such as the application.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
