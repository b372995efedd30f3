// Stand-in for the analytics SDK's UTConfigMgr: config values posted to the UT side.
package com.alibaba.analytics.core.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UTConfigMgr {
    private static final Map<String, String> posted = new ConcurrentHashMap<String, String>();

    public static void postConfig(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            posted.remove(key);
        } else {
            posted.put(key, value);
        }
    }

    public static String getPostedConfig(String key) {
        return posted.get(key);
    }
}
