// Stand-in for the mini-program SDK's DCUniMPJSCallback.
package io.dcloud.feature.unimp;

import java.util.ArrayList;
import java.util.List;

/** Keeps, in order, the data the JS side receives. */
public class DCUniMPJSCallback {
    public final List<Object> received = new ArrayList<>();

    public void invoke(Object data) {
        // Every call is kept here, unlike the SDK, where invoke ends the callback.
        received.add(data);
    }

    public void invokeAndKeepAlive(Object data) {
        received.add(data);
    }
}
