// Stand-in for the Weex SDK, which can't be had (a page engine; no Weex page runs here): the
// registries of components and modules by name, and the custom options given to pages.
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

import com.taobao.weex.common.WXException;

public class WXSDKEngine {

    private static final Map<String, Class<?>> COMPONENTS = new HashMap<>();
    private static final Map<String, Class<?>> MODULES = new HashMap<>();
    private static final Map<String, String> OPTIONS = new HashMap<>();

    public static boolean registerComponent(String type, Class<?> clazz) throws WXException {
        return registerComponent(type, clazz, true);
    }

    public static synchronized boolean registerComponent(String type, Class<?> clazz, boolean appendTree) throws WXException {
        if (type == null || clazz == null) {
            throw new WXException("component type and class are required");
        }
        COMPONENTS.put(type, clazz);
        return true;
    }

    public static synchronized boolean registerModule(String name, Class<?> clazz) throws WXException {
        if (name == null || clazz == null) {
            throw new WXException("module name and class are required");
        }
        MODULES.put(name, clazz);
        return true;
    }

    public static synchronized void addCustomOptions(String key, String value) {
        OPTIONS.put(key, value);
    }
}
