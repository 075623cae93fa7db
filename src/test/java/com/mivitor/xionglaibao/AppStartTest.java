/*
 * Launches the app while StandInServer serves an update manifest with versionCode 1, then checks
 * that MainActivity reaches the login screen with the agreement dialog on top and no toast shown.
 */
package com.mivitor.xionglaibao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

public class AppStartTest extends AppTestBase {

    @Test
    public void opensOnTheLoginScreenWithTheAgreementDialog() throws Exception {
        serve("update.json", ("{\"versionCode\":1,\"versionName\":\"1.0\",\"downloadUrl\":\"https://updates.example/a.apk\","
                + "\"releaseNotes\":\"-\"}").getBytes(StandardCharsets.UTF_8));
        MainActivity activity = launch();
        // Waits through main-looper turns and background work until the login screen's check box
        // exists.
        waitFor(() -> activity.findViewById(R.id.cbAgreement) != null);
        assertEquals("星云通服务协议与隐私政策", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The check found no newer version: it did not fail.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
