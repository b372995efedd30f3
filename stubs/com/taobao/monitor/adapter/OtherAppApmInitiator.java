// Stand-in for the APM SDK's initiator (com.taobao.monitor.adapter.OtherAppApmInitiator): keeps the
// init params; page performance is not measured here.
package com.taobao.monitor.adapter;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class OtherAppApmInitiator {
    private static volatile Map<String, String> initParams;

    public void init(Application application, Map<String, ?> params) {
        Map<String, String> copy = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                copy.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        initParams = copy;
    }

    public static Map<String, String> getInitParams() {
        return initParams;
    }
}
