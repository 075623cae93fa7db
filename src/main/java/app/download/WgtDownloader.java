/*
 * Downloads a file over HTTP on a new background thread per call, streams it to destDir/fileName
 * through save, and reports progress, success or failure to a DownloadCallback through a Handler
 * bound to the main looper. getInstance hands out one lazily created downloader, so all downloads
 * share its OkHttpClient and Handler. Any exception in download, whether a non-2xx reply, a
 * missing body or a write error in save, deletes the partial file before onDownloadFailed is
 * posted. All posts go through the same main-thread Handler in order, so progress values arrive
 * before exactly one of onDownloaded or onDownloadFailed.
 */
package app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a mini-program package off the main thread into destDir/fileName. Every callback runs
 * on the main thread; a failed download leaves no file behind.
 */
public class WgtDownloader {
    private static WgtDownloader instance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadCallback {
        void onProgress(int progress);

        void onDownloaded(File file);

        void onDownloadFailed();
    }

    /**
     * synchronized makes the lazy creation race-free, so concurrent first callers get the same
     * instance.
     */
    public static synchronized WgtDownloader getInstance() {
        if (instance == null) {
            instance = new WgtDownloader();
        }
        return instance;
    }

    public void download(Context context, String url, String destDir, String fileName, DownloadCallback callback) {
        File file = new File(destDir, fileName);
        new Thread(() -> {
            // try-with-resources closes the Response on both paths. A non-2xx code or a null body
            // is turned into an IOException so that it takes the same delete-and-fail path as a
            // network error.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                save(body, file, callback);
                // Posted only after save returns, when both streams are closed and the file is
                // complete.
                mainHandler.post(() -> callback.onDownloaded(file));
            } catch (Exception e) {
                Log.e("WgtDownloader", "下载失败: " + url, e);
                file.delete();
                mainHandler.post(callback::onDownloadFailed);
            }
        }).start();
    }

    private void save(ResponseBody body, File file, DownloadCallback callback) throws IOException {
        long length = body.contentLength();
        file.getParentFile().mkdirs();
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long total = 0;
            int last = -1;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
                // Progress is known only when the server sends a length; each percent is posted once.
                int percent = length > 0 ? (int) (total * 100 / length) : -1;
                // last starts at -1, so the first known percent is always posted. With no length,
                // percent stays -1 and nothing is posted. For example, with length 20000, 40 is
                // posted after 8192 bytes and 81 after 16384 bytes.
                if (percent > last) {
                    last = percent;
                    mainHandler.post(() -> callback.onProgress(percent));
                }
            }
        }
    }
}
