// Stand-in for the analytics SDK's UTClientConfigMgr: client config values (e.g. "sw_plugin")
// as the UT server pushed them; unset keys give null.
package com.alibaba.analytics.core.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UTClientConfigMgr {
    private static final UTClientConfigMgr instance = new UTClientConfigMgr();

    private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

    /** The SDK's short name for the shared instance. */
    public static UTClientConfigMgr a() {
        return instance;
    }

    public Object get(String key) {
        return key == null ? null : values.get(key);
    }

    public void put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
