// Stand-in for the mini-program SDK's UniSDKInstance.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UniSDKInstance {
    private final Context context;
    /** What the JS side received from components, in order. */
    public final List<FiredEvent> firedEvents = new ArrayList<>();

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Only appends to firedEvents; nothing reaches a JS runtime, whereas the SDK delivers the
     * event to the page's JS.
     */
    public void fireEvent(String type, Map<String, Object> data) {
        firedEvents.add(new FiredEvent(type, data));
    }

    public static final class FiredEvent {
        public final String type;
        public final Map<String, Object> data;

        FiredEvent(String type, Map<String, Object> data) {
            this.type = type;
            this.data = data;
        }
    }
}
