// Stand-in for the edge computing SDK (com.ali.edgecomputing), which can't be had: the collector
// of on-device data, started with its monitor settings; LOCATION_FETCH_OPEN switches location on.
package com.ali.edgecomputing;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DataCollector {

    public static boolean LOCATION_FETCH_OPEN = true;

    private Context mContext;
    private final Map<String, String> mMonitorAdapter = new HashMap<>();

    public void init(Context context, Map<String, String> monitorAdapter) {
        mContext = context;
        if (monitorAdapter != null) {
            mMonitorAdapter.putAll(monitorAdapter);
        }
    }
}
