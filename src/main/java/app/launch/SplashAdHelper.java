/*
 * Holds the context and main activity passed to its constructor in final fields, with a log tag;
 * it declares no methods.
 */
package app.launch;

import android.content.Context;

import com.mivitor.xionglaibao.MainActivity;

public class SplashAdHelper {
    private String tag = "SplashAdHelp";
    private final Context context;
    private final MainActivity activity;

    public SplashAdHelper(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
    }

}
