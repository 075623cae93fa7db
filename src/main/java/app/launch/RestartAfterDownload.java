/*
 * A WgtLauncher.FileReadyCallback that ignores the ready file and restarts the app through
 * MainActivity.restartApp, using the launcher's context.
 */
package app.launch;

import com.mivitor.xionglaibao.MainActivity;

import java.io.File;

class RestartAfterDownload implements WgtLauncher.FileReadyCallback {

    final WgtLauncher launcher;

    RestartAfterDownload(WgtLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReady(File file) {
        // 下载完成 需要重启应用 才能生效
        MainActivity.restartApp(launcher.context);
    }
}
