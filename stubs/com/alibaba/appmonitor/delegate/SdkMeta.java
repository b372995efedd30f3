// Stand-in for the AppMonitor SDK's SdkMeta: the meta block sent with aggregated events.
package com.alibaba.appmonitor.delegate;

import java.util.HashMap;
import java.util.Map;

public class SdkMeta {
    public static final String SDK_VERSION = "stand-in";

    public static Map<String, String> getSdkMeta() {
        Map<String, String> meta = new HashMap<String, String>();
        meta.put("sdk-version", SDK_VERSION);
        return meta;
    }
}
