/*
 * Receives progress, completion and failure from a downloader during an update. Progress goes to
 * the JS callback. A finished file is handed to the SDK for release, together with a
 * WgtReleaseListener, on the handler's thread. A failure only shows a toast.
 */
package app.launch;

import android.os.Handler;

import app.download.WgtDownloader;
import app.util.ToastUtil;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;

class WgtDownloadListener implements WgtDownloader.DownloadCallback {
    final WgtLauncher launcher;
    final Handler handler;
    final String appId;
    final DCUniMPJSCallback callback;

    WgtDownloadListener(WgtLauncher launcher, Handler handler, String appId, DCUniMPJSCallback callback) {
        this.launcher = launcher;
        this.handler = handler;
        this.appId = appId;
        this.callback = callback;
    }

    /**
     * Passes this listener to the release callback so that it can reach the launcher's context and
     * openApp.
     */
    private void releaseWgt(String appId, UniMPReleaseConfiguration uniMPReleaseConfiguration,
                            DCUniMPJSCallback callback) {
        DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, uniMPReleaseConfiguration,
                new WgtReleaseListener(this, callback, appId));
    }

    @Override
    public void onProgress(int progress) {
        launcher.sendResult(callback, "progress", progress);
    }

    @Override
    public void onDownloaded(File file) {
        UniMPReleaseConfiguration config = new UniMPReleaseConfiguration();
        config.wgtPath = file.getPath();
        // Posting runs the release on the handler's looper, whichever thread delivered the
        // finished download.
        handler.post(() -> releaseWgt(appId, config, callback));
    }

    @Override
    public void onDownloadFailed() {
        ToastUtil.show(launcher.context, "下载失败,请确认权限,并重启应用");
    }
}
