/*
 * Records the uptime, in milliseconds, at which routing to a web page starts, so the time a page
 * takes to open can be measured later.
 */
package com.taobao.idlefish.webview.performance;

import android.os.SystemClock;

/**
 * 网页打开耗时：记录路由到网页的开始时间
 */
public class WebPerformanceTool {

    /**
     * Volatile so a value stamped on one thread is visible to readers on another; it is 0 until
     * the first call.
     */
    private static volatile long sWebRouteStart;

    public static void onWebRouteStart() {
        sWebRouteStart = SystemClock.uptimeMillis();
    }

    public static long getWebRouteStart() {
        return sWebRouteStart;
    }
}
