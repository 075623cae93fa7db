// Stand-in for the mini-program SDK's UniComponent.
package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.View;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

public abstract class UniComponent<T extends View> {
    private final UniSDKInstance instance;
    private T hostView;

    public UniComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        this.instance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    /** Builds the host view once, the way the runtime does. */
    public T getHostView() {
        if (hostView == null) {
            hostView = initComponentHostView(instance.getContext());
        }
        return hostView;
    }

    public void fireEvent(String type, Map<String, Object> data) {
        // Only records the event on the instance, where the SDK delivers it to the component's JS
        // listeners.
        instance.fireEvent(type, data);
    }

    public void onActivityDestroy() {
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }
}
