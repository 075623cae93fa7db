/*
 * Handles the SDK's release result during an update. On code 1 it reports success to the JS
 * callback, marks the launcher as updating, closes the running instance kept in openedApps and
 * reopens it. Any other code reports failure.
 */
package app.launch;

import app.util.ToastUtil;

import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;

class WgtReleaseListener implements IUniMPReleaseCallBack {
    final WgtDownloadListener downloadListener;
    final DCUniMPJSCallback callback;
    final String appId;

    WgtReleaseListener(WgtDownloadListener downloadListener, DCUniMPJSCallback callback, String appId) {
        this.downloadListener = downloadListener;
        this.callback = callback;
        this.appId = appId;
    }

    @Override
    public void onCallBack(int i, Object o) {
        if (i == 1) {
            ToastUtil.show(downloadListener.launcher.context, "小程序更新完成");
            downloadListener.launcher.sendResult(callback, "success", "小程序更新完成");
            IUniMP iUniMP = WgtLauncher.openedApps.get(appId);
            // Set before closing so that the close callback skips exiting the app this one time.
            WgtLauncher.isUpdating = true;
            iUniMP.closeUniMP();
            downloadListener.launcher.openApp();
        } else {
            downloadListener.launcher.sendResult(callback, "fail", "更新失败且无法恢复");
        }
    }
}
