/*
 * Checks a remote JSON description of the latest build and offers it to the user if its
 * versionCode is higher than the installed one. If the user accepts, it downloads the APK into app
 * storage and hands it to the system installer. The installer is launched only when the file's
 * package name and signing certificates match the running app. The background check stores
 * versionName, downloadUrl and forceUpdate in fields, and the dialog and DownloadTask read them
 * later, so checkForUpdates must complete before any download. Results and user choices are
 * reported through the optional UpdateListener.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mivitor.xionglaibao.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Scanner;

import org.json.JSONObject;

public class AppUpdateManager {
    private static final String TAG = "AppUpdateManager";
    // API接口地址
    private static final String UPDATE_API = "https://updates.example/update.json";

    /**
     * Used for dialogs, toasts, storage and the package manager. The exit button casts it to
     * Activity, so a forced update needs an Activity context.
     */
    private Context context;
    /**
     * Created by showUpdateDialog; each button handler dismisses it before acting.
     */
    private AlertDialog updateDialog;
    private AlertDialog downloadDialog;
    /**
     * Both progress views belong to the current download dialog and are replaced on each
     * startDownload.
     */
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Copied from the latest check result only when an update exists; the APK file name uses it.
     */
    private String versionName;
    private String downloadUrl;
    /**
     * Chooses whether the dialog's second button defers the update or closes the activity.
     */
    private boolean forceUpdate;

    // 更新状态监听器
    public interface UpdateListener {
        void onUpdateAvailable(boolean isForce);

        void onUpToDate();

        void onCheckFailed();

        void onInstallStarted();

        void onUpdateDeferred(); // 用户选择稍后更新
    }

    /**
     * Optional; every callback site checks for null, and callbacks fire from the AsyncTask
     * main-thread hooks.
     */
    private UpdateListener listener;

    public AppUpdateManager(Context context) {
        this.context = context;
        Log.d(TAG, "AppUpdateManager initialized");
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void checkForUpdates() {
        Log.d(TAG, "Checking for updates...");
        // An AsyncTask instance can run only once, so each check needs a new task.
        new UpdateCheckTask().execute();
    }

    private class UpdateCheckTask extends AsyncTask<Void, Void, UpdateInfo> {
        @Override
        protected UpdateInfo doInBackground(Void... voids) {
            Log.d(TAG, "Starting update check in background");
            try {
                // 请求更新信息
                URL url = new URL(UPDATE_API);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Connecting and each read are bounded, to 5 s.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                Log.d(TAG, "Connecting to update API: " + UPDATE_API);

                InputStream in = new BufferedInputStream(conn.getInputStream());
                String jsonStr = readStream(in);
                in.close();
                conn.disconnect();
                Log.d(TAG, "API response received: " + jsonStr);

                // getInt and getString throw if a key is missing, and the catch below then turns
                // that into a failed check; only forceUpdate is optional and defaults to false.
                JSONObject json = new JSONObject(jsonStr);

                int versionCode = json.getInt("versionCode");
                String versionName = json.getString("versionName");
                String downloadUrl = json.getString("downloadUrl");
                String releaseNotes = json.getString("releaseNotes");
                boolean forceUpdate = json.optBoolean("forceUpdate", false);

                Log.d(TAG, "Latest version info: " + versionName + " (code: " + versionCode + ")");
                Log.d(TAG, "Download URL: " + downloadUrl);
                Log.d(TAG, "Force update: " + forceUpdate);

                return new UpdateInfo(versionCode, versionName, downloadUrl, releaseNotes, forceUpdate);

            } catch (Exception e) {
                Log.e(TAG, "Update check failed: " + e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(UpdateInfo updateInfo) {
            // Null covers every network and parsing failure from doInBackground.
            if (updateInfo == null) {
                Log.e(TAG, "Update check failed - no update info");
                Toast.makeText(context, "Failed to check for updates", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onCheckFailed();
                }
                return;
            }

            // 获取当前应用版本
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                int currentVersion = packageInfo.versionCode;
                Log.d(TAG, "Current app version: " + packageInfo.versionName + " (code: " + currentVersion + ")");

                // 比较版本
                if (updateInfo.versionCode > currentVersion) {
                    Log.d(TAG, "New update available: " + updateInfo.versionName);

                    // These must be set before showUpdateDialog, which reads forceUpdate to label
                    // its buttons.
                    versionName = updateInfo.versionName;
                    downloadUrl = updateInfo.downloadUrl;
                    forceUpdate = updateInfo.forceUpdate;

                    // 显示更新对话框
                    showUpdateDialog(updateInfo.releaseNotes);

                    if (listener != null) {
                        listener.onUpdateAvailable(forceUpdate);
                    }
                } else {
                    Log.d(TAG, "App is up to date");
                    if (listener != null) {
                        listener.onUpToDate();
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Package info not found: " + e.getMessage(), e);
                if (listener != null) {
                    listener.onCheckFailed();
                }
            }
        }
    }

    private String readStream(InputStream in) {
        // The \A delimiter matches only at the start of input, so the whole stream comes back as
        // one token; an empty stream gives "".
        Scanner s = new Scanner(in).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private void showUpdateDialog(String releaseNotes) {
        Log.d(TAG, "Showing update dialog");
        // 使用自定义布局
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        TextView tvReleaseNotes = dialogView.findViewById(R.id.tv_release_notes);
        Button btnUpdate = dialogView.findViewById(R.id.btn_update);
        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);


        // 设置更新内容
        tvReleaseNotes.setText(releaseNotes);

        // 设置按钮状态
        if (forceUpdate) {
            // With a forced update the only way out besides updating is closing the activity.
            btnCancel.setText("退出应用");
            btnCancel.setOnClickListener(v -> onExitClicked(v));
        } else {
            btnCancel.setText("以后更新");
            btnCancel.setOnClickListener(v -> onLaterClicked(v));
        }


        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // Back press and outside touches are both disabled, so only the two buttons can close the
        // dialog.
        builder.setCancelable(false);

        updateDialog = builder.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();

        // 绑定按钮点击事件
        btnUpdate.setOnClickListener(v -> {
            onUpdateClicked(v);
        });

    }

    /**
     * "以后更新"按钮点击事件
     */
    private void onLaterClicked(View view) {
        Log.d(TAG, "User clicked Later button");
        // Deferring only closes the dialog; the stored update fields stay as they are.
        updateDialog.dismiss();
        if (listener != null) {
            listener.onUpdateDeferred();
        }
    }

    /**
     * "退出应用"按钮点击事件
     */
    private void onExitClicked(View view) {
        Log.d(TAG, "User clicked Exit button");
        updateDialog.dismiss();
        ((Activity) context).finish(); // 关闭当前Activity
    }

    /**
     * 更新按钮点击事件
     */
    private void onUpdateClicked(View view) {
        Log.d(TAG, "User clicked Update button");
        updateDialog.dismiss();
        // The update dialog is closed first, so only the progress dialog is on screen during the
        // download.
        startDownload();
    }

    private void startDownload() {
        Log.d(TAG, "Starting download from: " + downloadUrl);
        // 创建自定义下载进度对话框
        View progressView = LayoutInflater.from(context).inflate(R.layout.dialog_download, null);
        progressBar = progressView.findViewById(R.id.progress_bar);
        progressText = progressView.findViewById(R.id.tv_progress);

        progressBar.setProgress(0);
        progressText.setText("0%");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(progressView);
        // Not cancelable, so it stays up until onPostExecute dismisses it.
        builder.setCancelable(false);

        downloadDialog = builder.create();
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();
        // 开始后台下载
        new DownloadTask().execute(downloadUrl);
    }

    private class DownloadTask extends AsyncTask<String, Integer, File> {
        @Override
        protected File doInBackground(String... urls) {
            Log.d(TAG, "Downloading update in background");
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();

                // 检查内容长度
                int fileLength = connection.getContentLength();
                Log.d(TAG, "File size: " + fileLength + " bytes");

                // 创建下载目录 - 使用应用私有目录
                File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (downloadDir == null) {
                    // 如果外部存储不可用，使用内部存储
                    downloadDir = context.getFilesDir();
                }

                // 确保目录存在
                if (!downloadDir.exists()) {
                    boolean created = downloadDir.mkdirs();
                    Log.d(TAG, "Download directory created: " + created);
                }

                // 创建目标文件
                String fileName = "app_update_" + versionName + ".apk";
                File outputFile = new File(downloadDir, fileName);
                Log.d(TAG, "Saving to: " + outputFile.getAbsolutePath());

                // 确保父目录存在
                File parentDir = outputFile.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    boolean created = parentDir.mkdirs();
                    Log.d(TAG, "Parent directory created: " + created);
                }

                // 下载文件
                InputStream input = new BufferedInputStream(connection.getInputStream());
                OutputStream output = new FileOutputStream(outputFile);

                byte data[] = new byte[4096];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    // 检查是否取消
                    if (isCancelled()) {
                        Log.d(TAG, "Download canceled by user");
                        input.close();
                        return null;
                    }

                    total += count;
                    // 更新进度
                    if (fileLength > 0) {
                        // total is a long, so total * 100 cannot overflow; for example, 500,000 of
                        // 2,000,000 bytes publishes 25.
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }

                // 确保写入完成
                output.flush();
                output.close();
                input.close();

                // Checked only after both streams are closed, so the whole archive is on disk; a
                // rejected file is deleted.
                if (!matchesInstalledPackage(outputFile)) {
                    Log.e(TAG, "Downloaded APK does not match installed package or signing certificate");
                    outputFile.delete();
                    return null;
                }

                Log.d(TAG, "Download completed successfully");
                return outputFile;
            } catch (Exception e) {
                Log.e(TAG, "Download failed: " + e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread, so it can touch the views; null checks cover a dialog that
            // was never built.
            int progress = values[0];
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (progressText != null) {
                progressText.setText(progress + "%");
            }
            Log.d(TAG, "Download progress: " + progress + "%");
        }

        @Override
        protected void onPostExecute(File apkFile) {
            // The dialog is dismissed whatever the outcome, before installing or reporting
            // failure.
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }

            if (apkFile != null) {
                Log.d(TAG, "Starting installation of downloaded APK");
                installApk(apkFile);
            } else {
                Log.e(TAG, "Download failed - no file");
                Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Accepts the APK only if it declares this app's package name and its set of signatures equals
     * the installed set. Order and duplicates are ignored, an empty signature list is rejected,
     * and any exception counts as no match. For example, {A} against {A} passes, and {A, B}
     * against {A} fails.
     */
    private boolean matchesInstalledPackage(File apkFile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || installedSigs == null || archiveSigs.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            Log.e(TAG, "APK verification failed: " + e.getMessage(), e);
            return false;
        }
    }

    private void installApk(File apkFile) {
        Log.d(TAG, "Installing APK: " + apkFile.getAbsolutePath());
        try {
            // 使用FileProvider
            Uri apkUri = FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    apkFile);

            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            // Lets the installer read the content URI; setFlags replaces any other flags.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Log.d(TAG, "Starting installation activity");
            context.startActivity(intent);

            // Reported once the installer activity starts; whether the install succeeds is not
            // tracked.
            if (listener != null) {
                listener.onInstallStarted();
            }
        } catch (Exception e) {
            Log.e(TAG, "Installation failed: " + e.getMessage(), e);
            Toast.makeText(context, "Installation failed", Toast.LENGTH_SHORT).show();
        }
    }

    // 更新信息封装类
    private static class UpdateInfo {
        /**
         * Holds one parsed server response as it passes from the background thread to
         * onPostExecute.
         */
        int versionCode;
        String versionName;
        String downloadUrl;
        String releaseNotes;
        boolean forceUpdate;

        UpdateInfo(int versionCode, String versionName, String downloadUrl,
                   String releaseNotes, boolean forceUpdate) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.downloadUrl = downloadUrl;
            this.releaseNotes = releaseNotes;
            this.forceUpdate = forceUpdate;
        }
    }
}
