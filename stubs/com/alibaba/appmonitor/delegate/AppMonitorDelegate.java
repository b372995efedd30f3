// Stand-in for the AppMonitor SDK's delegate: the common args added to every aggregated UT event.
package com.alibaba.appmonitor.delegate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppMonitorDelegate {
    private static final Map<String, String> commonArgs = new ConcurrentHashMap<String, String>();

    public static Map<String, String> getCommonArgs() {
        return commonArgs;
    }

    public static void setCommonArg(String key, String value) {
        if (key != null && value != null) {
            commonArgs.put(key, value);
        }
    }
}
