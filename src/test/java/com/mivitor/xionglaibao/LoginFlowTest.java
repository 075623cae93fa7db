/*
 * Drives the login screen through its visible text and dialogs: the agreement dialog's links and
 * buttons, the phone-state permission request, the agreement label and links, the test login with
 * its saved preferences and failed package download, and a WeChat login cancelled through
 * WXEntryActivity. assertOpensPage checks that the next started activity is WebViewActivity and
 * that, once set up, it shows the given title and loads the given page without an action bar. Each
 * test starts from loginScreen, so the agreement dialog is open and the check box is set as
 * requested.
 */
package com.mivitor.xionglaibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivitor.xionglaibao.activity.WebViewActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginFlowTest extends AppTestBase {

    private void assertOpensPage(String url, String title) {
        // getNextStartedActivity consumes the recorded intent, so consecutive calls check pages in
        // the order they were opened.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The intent is run through a real activity setup, so the title and URL checked are what
        // the page itself shows, not just what the intent carries.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertNull(page.getSupportActionBar());
        assertEquals(title, ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void agreementDialogLinksThenAcceptLeadsToThePermissionRequestAndDeclineCloses() {
        MainActivity activity = loginScreen(false);
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) ((ViewGroup) shadowOf(agreement).getView()).getChildAt(0);
        // The dialog's message is the first child of its custom view. The test expects its first
        // ClickableSpan to open the user agreement and its second the privacy policy.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertOpensPage("https://service.example/lmUser.html", "用户协议");
        links[1].onClick(text);
        assertOpensPage("https://service.example/lmPrivacy.html", "隐私政策");

        // The permission is requested only after both dialogs are accepted, first the agreement
        // and then the explanation.
        press(agreement, DialogInterface.BUTTON_POSITIVE);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(explanation).getTitle());
        press(explanation, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the denial is delivered by calling
        // the result callback with request code 123.
        activity.onRequestPermissionsResult(123, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        // A fresh launch in the same test shows the agreement dialog again, and declining it
        // finishes that activity.
        MainActivity declined = loginScreen(false);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());
    }

    @Test
    public void agreementLabelTogglesTheBoxAndLinksOpenTheirPages() {
        MainActivity activity = loginScreen(false);
        // loginScreen(false) left the box unchecked, so a checked box after this tap can only come
        // from the label.
        click(activity, "我已阅读并同意");
        assertTrue(((CheckBox) activity.findViewById(R.id.cbAgreement)).isChecked());
        // These label links point to a different host than the dialog's links, and both sets are
        // checked.
        click(activity, "《用户协议》");
        assertOpensPage("https://app.example/lmUser.html", "用户协议");
        click(activity, "《隐私政策》");
        assertOpensPage("https://app.example/lmPrivacy.html", "隐私政策");
    }

    @Test
    public void testLoginNeedsTheAgreementThenSavesTheLoginAndFetchesTheWgt() {
        MainActivity activity = loginScreen(false);
        // The first attempt is made with the box unchecked. The asserts that follow check that
        // nothing moved on.
        click(activity, "测试登录");
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.cbAgreement) != null);
        assertFalse(app.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getBoolean("logined", false));

        ((CheckBox) activity.findViewById(R.id.cbAgreement)).setChecked(true);
        click(activity, "测试登录");
        SharedPreferences prefs = app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        // AppPrefs holds the session and the package, while login_pref holds only the logged-in
        // flag, which AppTestBase.loggedIn also writes.
        assertEquals("TOKEN_PLACEHOLDER", prefs.getString("flytoken", null));
        assertEquals("6", prefs.getString("flyuserid", null));
        assertEquals("__UNI__APPID", prefs.getString("wgtname", null));
        assertEquals("https://service.example/__UNI__APPID.wgt", prefs.getString("wgturl", null));
        assertTrue(app.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getBoolean("logined", false));
        // The check box is gone, so the login screen has been replaced.
        assertNull(activity.findViewById(R.id.cbAgreement));
        // The latest dialog is the download progress dialog, recognized by its progress bar.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.findViewById(R.id.progress_bar) != null);
        // Nothing is served under that name: the download fails and its dialog closes.
        waitFor(() -> "下载失败,请确认权限,并重启应用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void weChatCancelThroughTheEntryActivityClosesTheProgressDialog() throws Exception {
        // Makes WeChat appear installed, with the signature its SDK checks, before the login
        // click.
        installWeChat();
        MainActivity activity = loginScreen(true);
        click(activity, "微信登录");
        // The progress shown here is looked up as a plain Dialog through ShadowDialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Delivers a user-cancel answer the way WeChat would: through WXEntryActivity to
        // WxLoginHelper.onWxResponse.
        answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("用户取消登录", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }
}
