/*
 * Stores the uptime of the latest route start in a volatile static, so other threads read the
 * latest value.
 */
package com.taobao.idlefish.router;

import android.os.SystemClock;

/**
 * 记录最近一次路由开始的时间，用于计算页面打开耗时
 */
public class PerformanceUtil {

    private static volatile long sRouteStartTime;

    public static void onRouteStart() {
        sRouteStartTime = SystemClock.uptimeMillis();
    }

    public static long getRouteStartTime() {
        return sRouteStartTime;
    }

    /** 距离路由开始的毫秒数 */
    public static long costSinceRouteStart() {
        // 0 means no route has started yet, which is reported as -1.
        return sRouteStartTime == 0 ? -1 : SystemClock.uptimeMillis() - sRouteStartTime;
    }
}
