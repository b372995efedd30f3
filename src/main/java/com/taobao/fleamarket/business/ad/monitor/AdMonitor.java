/*
 * Logs splash ad events to the debug log; report also sends the event's name to PTBS as an
 * AdMonitor event.
 */
package com.taobao.fleamarket.business.ad.monitor;

import android.util.Log;

import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 开屏广告监控：track只记日志，report作为事件上报
 */
public class AdMonitor {

    private static final String TAG = "AdMonitor";

    public static void track(AdEventType type) {
        track(type, null);
    }

    public static void track(AdEventType type, Object info) {
        Log.d(TAG, type + (info == null ? "" : " " + info));
    }

    public static void report(AdEventType type) {
        track(type);
        // When the PTBS module isn't ready, the report is skipped, but the log line has already
        // been written.
        if (XModuleCenter.moduleReady(PTBS.class)) {
            Map<String, String> params = new HashMap<>();
            params.put("event", type.name());
            XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("AdMonitor", params);
        }
    }
}
