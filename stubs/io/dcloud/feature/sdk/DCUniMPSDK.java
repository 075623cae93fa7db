// Stand-in for the mini-program SDK's DCUniMPSDK.
package io.dcloud.feature.sdk;

import android.content.Context;

import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import io.dcloud.feature.unimp.config.IUniMPReleaseCallBack;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;
import io.dcloud.feature.unimp.config.UniMPReleaseConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    private Context context;
    private IUniMPOnCloseCallBack closeCallBack;
    private IOnUniMPEventCallBack eventCallBack;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        if (callback != null) {
            // Reports success at once without preparing any runtime, unlike the SDK, whose
            // initialize sets up the mini-program engine before calling back.
            callback.onInitFinished(true);
        }
    }

    private File runPath(String appId) {
        return new File(context.getExternalCacheDir(), "../apps/" + appId);
    }

    /** Unpacks the wgt into the run path; a failed unpack leaves no run folder behind. */
    public void releaseWgtToRunPath(String appId, UniMPReleaseConfiguration configuration,
                                    IUniMPReleaseCallBack callback) {
        String error = null;
        if (context == null) {
            error = "SDK not initialized";
        } else if (configuration == null || configuration.wgtPath == null
                || !new File(configuration.wgtPath).isFile()) {
            error = "wgt file not found";
        } else {
            File dir = runPath(appId);
            deleteAll(dir);
            try {
                error = unzip(new File(configuration.wgtPath), dir);
            } catch (IOException e) {
                error = "unpack failed: " + e.getMessage();
            }
            if (error != null) {
                deleteAll(dir);
            }
        }
        if (callback != null) {
            callback.onCallBack(error == null ? 1 : -1, error);
        }
    }

    private static String unzip(File wgt, File dir) throws IOException {
        String root = dir.getCanonicalPath() + File.separator;
        int count = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(wgt))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                count++;
                File out = new File(dir, e.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return "zip entry escapes run path: " + e.getName();
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    Files.copy(zip, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return count == 0 ? "not a zip file" : null;
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
    }

    public IUniMP openUniMP(Context context, String appId, UniMPOpenConfiguration configuration)
            throws Exception {
        if (this.context == null) {
            throw new Exception("SDK not initialized");
        }
        if (appId == null || !runPath(appId).isDirectory()) {
            throw new Exception("mini-program " + appId + " was not released to its run path");
        }
        // Only checks that the run folder exists and returns a handle; nothing is shown, unlike
        // the SDK, which starts the mini-program's screen.
        return new Opened(appId);
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        this.closeCallBack = callBack;
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        this.eventCallBack = callBack;
    }

    /** Plays the mini-program's uni.sendNativeEvent: hands the event to the host's event callback. */
    public boolean sendNativeEvent(String appid, String event, Object data, DCUniMPJSCallback callback) {
        IOnUniMPEventCallBack cb = eventCallBack;
        if (cb == null) {
            return false;
        }
        cb.onUniMPEventReceive(appid, event, data, callback);
        return true;
    }

    private class Opened implements IUniMP {
        private final String appid;

        Opened(String appid) {
            this.appid = appid;
        }

        @Override
        public String getAppid() {
            return appid;
        }

        @Override
        public void closeUniMP() {
            // Closing here only calls the close callback; the SDK also closes the mini-program's
            // screen.
            if (closeCallBack != null) {
                closeCallBack.onClose(appid);
            }
        }
    }
}
