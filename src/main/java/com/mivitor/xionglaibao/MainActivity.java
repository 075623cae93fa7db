/*
 * Acts as the launcher screen that drives the start-up flow. onCreate creates the helpers and
 * registers itself for WeChat login results, then starts an update check. Three of the update
 * outcomes continue to checkLoginAndProceed. That method either launches the stored wgt at once or
 * shows the login layout with an agreement dialog and a phone-permission request. Login then
 * finishes through onTestLoginClick or through the WeChat result arriving in onResult. Both switch
 * back to activity_main and launch the wgt name and url kept in "AppPrefs".
 */
package com.mivitor.xionglaibao;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.launch.LoginHelper;
import app.launch.PermissionHelper;
import app.launch.SplashAdHelper;
import app.launch.WgtLauncher;
import app.launch.WxLoginHelper;

import app.update.AppUpdateManager;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

/**
 * Implementing WxLoginHelper.LoginCallback is what lets onResult receive the WeChat openid and
 * token after onCreate has registered this activity.
 */
public class MainActivity extends AppCompatActivity  implements WxLoginHelper.LoginCallback {
    Context context;
    Handler handler;
    /**
     * Holds the most recently created instance until it is destroyed; it is set in onCreate.
     */
    public static MainActivity instance;



    /**
     * All four helpers are created in onCreate before the update check runs, because the listener
     * callbacks use loginHelper, permissionHelper and wgtLauncher.
     */
    private WgtLauncher wgtLauncher;
    // 帮助类实例
    private LoginHelper loginHelper;
    private PermissionHelper permissionHelper;
    private SplashAdHelper splashAdHelper;
    //检查更新，之后继续登录流程。
    private void checkUpdateThenProceed() {
        // Only onUpToDate, onUpdateDeferred and onCheckFailed continue to the login check;
        // onUpdateAvailable and onInstallStarted do nothing, so the flow does not move on from
        // them.
        AppUpdateManager updateManager = new AppUpdateManager(this);
        updateManager.setListener(new AppUpdateManager.UpdateListener() {
            @Override
            public void onUpToDate() {
                checkLoginAndProceed();
            }

            @Override
            public void onUpdateDeferred() {
                checkLoginAndProceed();
            }

            @Override
            public void onCheckFailed() {
                checkLoginAndProceed();
            }

            @Override
            public void onUpdateAvailable(boolean isForceUpdate) {
            }

            @Override
            public void onInstallStarted() {
            }
        });

        updateManager.checkForUpdates();
    }

    private void checkLoginAndProceed() {
        if (loginHelper.isLoggedIn()){
            // When nothing has been saved, both reads return null and those nulls go straight to
            // launchWgt.
            SharedPreferences sp = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
            String wgtname = sp.getString("wgtname", null);
            String wgturl = sp.getString("wgturl", null);
            launchWgt(wgtname,wgturl);
        }else{
            // The login layout is set first so that the agreement dialog appears over it.
            setContentView(R.layout.login);
            loginHelper.showAgreementDialog(new LoginHelper.PrivacyConsentListener() {
                @Override
                public void onAccept() {
                    // 用户同意后检查权限
                    permissionHelper.requestPhonePermission(new PermissionHelper.PermissionResultListener() {
                        @Override
                        public void onContinue() {
                            // 请求电话权限
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},123);
                        }

                        @Override
                        public void onCancel() {
                            // 取消则退出
                            finish();
                        }

                        @Override
                        public void onGranted() {

                        }
                    });
                }

                @Override
                public void onDecline() {
                    // 用户拒绝
                    finish();
                }
            });
        }
    }

    // 重启app
    public static void restartApp(Context context) {
        // If the package has no launch intent, nothing happens and the process keeps running.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            // The process is killed right after the new launch is sent, and after finish() when
            // the context is an Activity.
            Process.killProcess(Process.myPid());
        }
    }
    private void launchWgt(String wgtname, String wgturl) {
        wgtLauncher.launchApp(wgtname,wgturl);
    }

    // 微信授权结果回调
    @Override
    public void onResult(String openid, String logintoken) {
        // userToken and wgtversion are ignored; only the wgt name and url are used.
        loginHelper.onWechatAuthResult(openid, logintoken, new LoginHelper.LoginCallback() {
            private void showMainAndLaunch(String wgtname, String wgturl) {
                MainActivity.this.setContentView(R.layout.activity_main);
                MainActivity.this.launchWgt(wgtname, wgturl);
            }

            @Override
            public void onLoginSuccess(String userToken, String wgtversion, String wgtname, String wgturl) {
                // The layout swap and launch are posted with runOnUiThread, so they run on the
                // main thread whatever thread calls onLoginSuccess.
                runOnUiThread(()-> showMainAndLaunch(wgtname,wgturl));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the rest of setup, so a later instance replaces this one here.
        instance = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        context = this;
        handler = new Handler();

        setContentView(R.layout.activity_main);
        // 初始化微信登录
        WxLoginHelper.init(this);
        WxLoginHelper.setLoginCallback(this);

        // 初始化辅助类
        permissionHelper = new PermissionHelper(context);
        loginHelper = new LoginHelper(context,this);
        splashAdHelper = new SplashAdHelper(context,this);
        wgtLauncher = new WgtLauncher(context,this);


        //检查更新
        checkUpdateThenProceed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing only when the stored instance is this one keeps an older activity's destruction
        // from wiping a newer instance or its WeChat callback.
        if (instance == this) {
            instance = null;
            WxLoginHelper.setLoginCallback(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial finishes the activity, and an empty result array only logs; a grant does
        // nothing further here.
        if (requestCode == 123) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }else{
                    //权限被拒绝了：
                    finish();
                }
            } else {
                Log.e("MainActivity", "No permission results returned");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 绑定点击事件
    public void onTestLoginClick(View view) {
        // A refused login (agreement unchecked) leaves the flag unset and the login screen up.
        // Otherwise the wgt values it just saved are read back and launched.
        loginHelper.loginWithLocalToken();
        if (!loginHelper.isLoggedIn()) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
        String wgtname = sp.getString("wgtname", null);
        String wgturl = sp.getString("wgturl", null);

        // activity_main replaces the login layout before the wgt is launched.
        setContentView(R.layout.activity_main);
        launchWgt(wgtname,wgturl);
    }

    public void onWeixinLoginClick(View view) {
        loginHelper.loginWithWechat();
    }
    public void openPrivacyPolicy(View view) {
        loginHelper.openWebPage("https://app.example/lmPrivacy.html", "隐私政策");
    }

    public void openUserAgreement(View view) {
        loginHelper.openWebPage("https://app.example/lmUser.html", "用户协议");
    }

    public void showLoginScreen() {
        // The helper clears the login state first, then the login layout is shown again.
        loginHelper.logout();
        setContentView(R.layout.login);
    }

    // 用于协议勾选框绑定
    public void toggleAgreement(View view) {
        // cbAgreement is looked up in the current content view, so this expects the login layout
        // to be showing.
        CheckBox checkBox = findViewById(R.id.cbAgreement);
        checkBox.setChecked(!checkBox.isChecked());
    }

    public void openUniMPApp(DCUniMPJSCallback openUniMPCallBack, String wgtname,String wgturl) {
       // Note the argument order: updateApp takes the url before the name, the reverse of this
       // method's parameters.
       wgtLauncher.updateApp(openUniMPCallBack,wgturl,wgtname);
    }
}
