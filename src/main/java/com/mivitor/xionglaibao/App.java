/*
 * Sets up the process-wide SDKs when the app process starts. attachBaseContext installs MultiDex
 * first. onCreate then registers one custom Weex component and reads the stored "logined" flag
 * from the "login_pref" preferences. Only when that flag is true does it start the ad SDK and then
 * the mini-program SDK. Each of those two start-ups finishes through a callback, and the callback
 * sets one of the two public static flags, so those flags can read false for some time after
 * onCreate has returned.
 */
package com.mivitor.xionglaibao;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.taobao.weex.WXSDKEngine;
import com.mivitor.xionglaibao.components.TestText;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.MenuActionSheetItem;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    // SDK 初始化。
    public static boolean sdkInitialized;
    // uniapp 初始化。
    public static boolean initAppStatus = false;

    //配置
    private TTAdConfig buildConfig() {
        // These two values are the appName and appId handed to the ad SDK config builder below.
        String appName = "示例应用";
        String adId = "YOUR_APP_ID";

        // The config enables mediation with its test mode turned on, theme status 0, and
        // single-process use only.
        return new TTAdConfig.Builder()
                .appId(adId)
                .appName(appName)
                .useMediation(true) //开启聚合功能
                .themeStatus(0) //设置主题样式
                .supportMultiProcess(false)// 是否支持多进程
                .setMediationConfig(new MediationConfig.Builder() //聚合功能:设置聚合配置
                        .setOpenAdnTest(true)//聚合功能:开启聚合测试模式
                        .build())
                .build();
    }
    //初始化穿山甲SDK
    private void initAdSdk(Context context) {
        // 检查是否已初始化
        if (TTAdSdk.isInitSuccess()) {
            // When an earlier init has already succeeded, the flag is set at once and init/start
            // are skipped, so calling this twice does not initialise the SDK twice.
            Log.i("Application", "SDK已初始化，直接加载广告");
            sdkInitialized = true;
            return;
        }
        // 初始化SDK
        TTAdSdk.init(context, buildConfig());
        // 启动SDK
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i("Application", "SDK初始化成功");
                sdkInitialized = true;
            }
            @Override
            public void fail(int code, String message) {
                Log.e("Application", "SDK初始化失败: " + message);
                // Because both branches set the flag, it records that start finished, not which
                // way it finished.
                sdkInitialized = true; // 即使初始化失败也标记为已初始化
            }
        });
    }

    //初始化uniapp相关
    private void initUniMP(Context context) {
        // 示例：创建一个菜单项
        MenuActionSheetItem item = new MenuActionSheetItem("关于", "gy");
        // 示例：创建一个获取当前页面url的菜单项
        MenuActionSheetItem item2 = new MenuActionSheetItem("获取当前页面url", "hqdqym");
        MenuActionSheetItem item3 = new MenuActionSheetItem("跳转到宿主原生测试页面", "gotoTestPage");
        // The list holds the three items in the order they were added and goes to
        // setMenuActionSheetItems in the config below.
        List<MenuActionSheetItem> sheetItems = new ArrayList<>();
        sheetItems.add(item);
        sheetItems.add(item2);
        sheetItems.add(item3);
        Log.i("unimp","onCreate----");
        // 配置 SDK 初始化信息
        DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                // 是否启用小程序胶囊
                .setCapsule(false)
                // 小程序右上角菜单-按钮的字体大小
                .setMenuDefFontSize("16px")
                // 小程序右上角菜单-按钮的字体颜色
                .setMenuDefFontColor("#ff00ff")
                // 小程序右上角菜单-按钮的字体样式
                .setMenuDefFontWeight("normal")
                // 自定义小程序右上角菜单
                .setMenuActionSheetItems(sheetItems)
                // 是否允许后台听音乐等
                .setEnableBackground(false)
                // 从最近任务列表进入时，是否关闭小程序的所有其他页面
                .setUniMPFromRecents(true)
                .build();

        // The init result reaches onInitFinished through the lambda, with the success value passed
        // along.
        DCUniMPSDK.getInstance().initialize(
                context, // 上下文参数
                config,
                isInitOk -> onInitFinished(isInitOk) // 初始化回调
        );

    }
    /**
     * The static flag becomes true whether isInitSuccess is true or false, so it only shows that
     * the callback has run.
     */
    private static void onInitFinished(boolean isInitSuccess) {
        Log.d("unimpaa", "onInitFinished----"+isInitSuccess);
        initAppStatus = true;

    }

    private void registerWeexComponents() {
        try {
            // Registers TestText under the tag "goMore"; any exception is caught and logged so
            // that onCreate still goes on to the login check.
            boolean result = WXSDKEngine.registerComponent(
                    "goMore",
                    TestText.class
            );
            Log.i("Application", "Weex组件注册完成" + result);
        } catch (Exception e) {
            Log.e("Application", "组件注册异常", e);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Running this in attachBaseContext, before onCreate, lets classes from secondary dex
        // files load during onCreate.
        MultiDex.install(base); // 安装MultiDex
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // 注册自定义 Weex 组件
        registerWeexComponents();
        // 检查用户是否已登录：
        SharedPreferences preferences = getSharedPreferences("login_pref", MODE_PRIVATE);
        // The default is false, so a fresh install with no stored flag starts neither SDK in this
        // process.
        boolean isLogined = preferences.getBoolean("logined", false);
        if (isLogined){
            //初始化穿山甲广告SDK
            initAdSdk(this);

            //初始化uniapp测试：
            initUniMP(this);
        }

    }
}
