/*
 * Opens a mini program from a .wgt package kept in the activity's external cache, downloading the
 * package first when it is absent. launchApp stores the appId and URL in fields that the later
 * steps read. With no local file it downloads under a progress dialog and then restarts the app.
 * Otherwise it polls every 10 ms until App reports both flags set, releases the package into the
 * run directory if that directory is missing, and opens it. updateApp downloads instead through
 * WgtDownloadListener and WgtReleaseListener, which reopen the program, and those listeners share
 * the static openedApps map and isUpdating flag.
 */
package app.launch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.mivitor.xionglaibao.App;
import com.mivitor.xionglaibao.MainActivity;
import com.mivitor.xionglaibao.R;

import app.ads.BaseSplashView;
import app.download.WgtDownloader;
import app.util.ToastUtil;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

public class WgtLauncher {
    private final MainActivity activity;
    final Context context;
    private String logTag = "WgtHelp";

    // 维护打开的小程序
    final static HashMap<String, IUniMP> openedApps = new HashMap<>();
    /**
     * WgtReleaseListener sets this just before it closes the running program. The close callback
     * in openApp clears it after every close.
     */
    public static boolean isUpdating = false;

    private ProgressBar progressBar;
    private TextView progressText;
    private AlertDialog progressDialog;
    /**
     * Runs the SDK polling in waitForSdkInit on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UniMPEventHandler eventHandler; // 事件处理器引用
    /**
     * launchApp fills wgtUrl and appId, and downloadWgt, prepareWgt, onReleaseResult and openApp
     * read them later; before launchApp both are null.
     */
    private String wgtUrl;
    private String appId;

    public WgtLauncher(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }


    // 检查本地wgt文件
    private boolean hasLocalWgt(String appId) {
        // The package is looked up as <appId>.wgt in the external cache, so appId demo gives
        // cache/demo.wgt, the same name that downloadWgt writes.
        File externalDir = activity.getExternalCacheDir();
        File wgtFile = new File(externalDir, appId + ".wgt");
        return wgtFile.exists();
    }

    // 下载wgt文件
    private void downloadWgt(FileReadyCallback callback) {
        showProgressDialog();
        File externalDir = activity.getExternalCacheDir();
        // Throws NullPointerException when external storage gives no cache directory.
        Objects.requireNonNull(externalDir);
        String destPath = externalDir.getPath();
        WgtDownloader.getInstance().download(context, this.wgtUrl, destPath, this.appId + ".wgt", new WgtDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                // These callbacks update the views that showProgressDialog created, so that method
                // must run before the download starts.
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
            }

            @Override
            public void onDownloaded(File file) {
                Log.e("downfile", file.getPath());
                progressDialog.dismiss();
                callback.onReady(file);
            }

            @Override
            public void onDownloadFailed() {
                progressDialog.dismiss();
                // On failure the ready callback is never called, so the launch flow ends here.
                ToastUtil.show(context, "下载失败,请确认权限,并重启应用");
            }
        });
    }

    private void exitApp() {
        // Finishes every activity in the task, removes the task, then kills the process, so none
        // of the app keeps running after the program closes.
        activity.finishAffinity();
        activity.finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    static public IUniMP getOpenedApp(String appId) {
        // 返回打开的IUniMP实例
        if (appId == null) {
            return null;
        }
        // Keys are the appids that opened instances report; an unknown id gives null.
        return openedApps.get(appId);
    }

    private void showProgressDialog() {
        // 加载布局
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_loding, null);

        // 1. 重置进度条和文本（避免复用问题）
        progressBar = dialogView.findViewById(R.id.progress_bar);
        progressText = dialogView.findViewById(R.id.tv_progress);

        progressBar.setProgress(0);
        progressText.setText("0%");

        // 2. 创建弹窗
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // Not cancelable, so the dialog stays up until a download callback dismisses it.
        builder.setCancelable(false);

        progressDialog = builder.create();
        progressDialog.show();
    }

    private void waitForSdkInit() {
        // 检查App和SDK是否初始化完成
        if (App.initAppStatus && App.sdkInitialized) {
            // 初始化完成，准备wgt
            prepareWgt();
        } else {
            // 每 10 ms 检查一次
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-posts itself until both flags are true. There is no timeout, so it keeps
                    // polling if initialization never completes.
                    waitForSdkInit();
                }
            }, 10);
        }
    }

    // prepareWgt 作为SDK初始化后的执行方法
    private void prepareWgt() {
        context.getSharedPreferences("initWgt", Context.MODE_PRIVATE);
        // The run directory sits beside the cache directory: for appId demo it is
        // <cache>/../apps/demo. If it exists, the package has already been released.
        File unimpDir = new File(activity.getExternalCacheDir(), "../apps/" + appId);
        Log.e("appDir", unimpDir.getPath());
        // 检查是否已经执行过releaseWgt
        if (!unimpDir.exists()) {
            File wgtFile = new File(activity.getExternalCacheDir(), appId + ".wgt");
            Handler handler = new Handler(Looper.getMainLooper());
            UniMPReleaseConfiguration configuration = new UniMPReleaseConfiguration();
            configuration.wgtPath = wgtFile.getPath();
            handler.post(() -> releaseWgt(configuration));
        } else {
            openApp();
        }
    }

    private void onReleaseResult(int code, Object data) {
        Log.e("initWgt", String.valueOf(code));
        // A code of 1 from the SDK counts as a successful release. Any other code re-downloads
        // from the stored URL when there is one, and RestartAfterDownload takes over once the file
        // is ready.
        if (code == 1) {
            // 启动小程序
            openApp();
        } else {
            Log.e(logTag, "releaseWgtToRunPath failed, code=" + code + ", fallback to redownload");
            String url = this.wgtUrl;
            if (url == null || url.isEmpty()) {
                ToastUtil.show(context, "资源初始化失败，请重新登录后再试");
                return;
            }
            ToastUtil.show(context, "资源初始化失败，正在重新下载");
            downloadWgt(new RestartAfterDownload(this));
        }
    }

    private void releaseWgt(UniMPReleaseConfiguration configuration) {
        DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, configuration, (code, data) -> onReleaseResult(code, data));
    }

    // 打开应用
    void openApp() {
        try {
            // 打开小程序，打开成功前会默认展示一张图片，可以通过splashClass参数自定义。
            UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
            // 自定义启动时白屏期间的图片资源。
            configuration.splashClass = BaseSplashView.class;
            // 使用浅色模式
            configuration.extraData.put("darkmode", "light");
            // App小程序关闭回调中
            DCUniMPSDK.getInstance().setUniMPOnCloseCallBack(new IUniMPOnCloseCallBack() {
                /**
                 * 小程序容器被关闭的事件
                 *
                 * @param appid 关闭的小程序 appid
                 */
                @Override
                public void onClose(String appid) {
                    Log.e("unimp", appid + " 被关闭了");
                    // The close that an update causes is skipped once; any other exits the app.
                    if (!isUpdating) activity.runOnUiThread(this::closeApp);
                    isUpdating = false;
                }

                private void closeApp() {
                    exitApp();
                }
            });

            // Each open installs a new event handler in place of the SDK's previous event
            // callback.
            eventHandler = new UniMPEventHandler(context, activity);
            DCUniMPSDK.getInstance().setOnUniMPEventCallBack(eventHandler.getEventCallBack());
            IUniMP mp = DCUniMPSDK.getInstance().openUniMP(context, appId, configuration);
            // Each successful open records the instance under the appid it reports, replacing any
            // earlier entry, so WgtReleaseListener can find and close it later.
            openedApps.put(mp.getAppid(), mp);
        } catch (Exception e) {
            // Any exception while opening finishes the activity.
            e.printStackTrace();
            activity.finish();
        }
    }

    public interface FileReadyCallback {
        void onReady(File file);
    }

    private void startAfterCheck() {
        // 直接启动 SDK 初始化检查流程
        waitForSdkInit();
    }

    /**
     * Wraps data for the JS side: an Integer goes under progress and anything else under message,
     * so 42 gives {status:progress, progress:42}. A null callback makes this do nothing.
     */
    final void sendResult(DCUniMPJSCallback callback, String status, Object data) {
        if (callback != null) {
            // 创建 JSON 对象来包装数据
            JSONObject resultObj = new JSONObject();
            try {
                resultObj.put("status", status);
                // 判断 data 类型并适当放入 JSON
                if (data instanceof Integer) {
                    resultObj.put("progress", data);
                } else {
                    resultObj.put("message", data); // 否则作为消息处理
                }
                // 使用 invokeAndKeepAlive 保持回调链接。
                // 如果后续不需要js侧再次回调给uni，则可以调用 invoke方法
                callback.invokeAndKeepAlive(resultObj);
            } catch (JSONException e) {
                Log.e(logTag, "创建JSON失败: " + e.getMessage());
            }
        }
    }

    public void updateApp(DCUniMPJSCallback callback, String wgtUrl, String appId) {
        File externalDir = activity.getExternalCacheDir();
        Objects.requireNonNull(externalDir);
        String destPath = externalDir.getPath();
        // The no-argument Handler binds to the calling thread's looper, which then runs the
        // release after the download finishes.
        Handler handler = new Handler();
        WgtDownloader.getInstance().download(context, wgtUrl, destPath, appId + ".wgt", new WgtDownloadListener(this, handler, appId, callback));
    }

    public void launchApp(String appId, String wgtUrl) {
        this.appId = appId;
        this.wgtUrl = wgtUrl;
        if (!hasLocalWgt(appId)) {
            downloadWgt(new FileReadyCallback() {
                @Override
                public void onReady(File file) {
                    // 下载完成 需要重启应用 才能生效
                    MainActivity.restartApp(context);
                }
            });
        } else {
            // With the package present, opening waits for App's initialization flags.
            startAfterCheck();
        }
    }
}
