/*
 * Traffic statistics protocol.
 */
package com.taobao.idlefish.protocol.traffic;

import com.taobao.idlefish.protocol.Protocol;

/**
 * 流量统计：当前进程收发的字节数，以及离开页面时的流量上报
 */
public interface PTrafficStat extends Protocol {

    long getTotalTxBytes();

    long getTotalRxBytes();

    /**
     * Takes the byte counters and time recorded when the page was entered, so usage can be worked
     * out on leave.
     */
    void trackPageLeaveTrafficStat(String pageName, String uniqueTag, long startTxBytes, long startRxBytes, long startTime);
}
