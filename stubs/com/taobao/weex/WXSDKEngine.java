// Stand-in for Weex's WXSDKEngine.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<?>> COMPONENTS = new HashMap<>();

    /** False for a missing name or class, or a name already taken by another class. */
    public static synchronized boolean registerComponent(String name, Class<?> type) {
        if (name == null || name.isEmpty() || type == null) {
            return false;
        }
        Class<?> old = COMPONENTS.putIfAbsent(name, type);
        return old == null || old == type;
    }

    public static synchronized Class<?> getComponent(String name) {
        return COMPONENTS.get(name);
    }
}
