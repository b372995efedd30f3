/*
 * Reports this process's sent and received bytes from Android's per-uid TrafficStats, counting 0
 * where the device does not support them. trackPageLeaveTrafficStat subtracts the counters
 * captured on page entry from the current ones. It then commits the differences, the page name,
 * the tag and the stay time as a "PageTraffic" event.
 */
package com.taobao.idlefish.basecommon.traffic;

import android.net.TrafficStats;
import android.os.Process;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.traffic.PTrafficStat;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 按本进程uid统计收发字节数；离开页面时把停留期间的流量作为事件上报
 */
@FishModule(protocol = "com.taobao.idlefish.protocol.traffic.PTrafficStat")
public class TrafficStat implements PTrafficStat {

    @Override
    public long getTotalTxBytes() {
        long bytes = TrafficStats.getUidTxBytes(Process.myUid());
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    @Override
    public long getTotalRxBytes() {
        long bytes = TrafficStats.getUidRxBytes(Process.myUid());
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    @Override
    public void trackPageLeaveTrafficStat(String pageName, String uniqueTag, long startTxBytes, long startRxBytes, long startTime) {
        Map<String, String> params = new HashMap<>();
        params.put("page", pageName);
        params.put("tag", uniqueTag);
        // Math.max keeps the figure at 0 when the current count is below the start, for example a
        // start of 5000 against a current 0.
        params.put("tx", String.valueOf(Math.max(0, getTotalTxBytes() - startTxBytes)));
        params.put("rx", String.valueOf(Math.max(0, getTotalRxBytes() - startRxBytes)));
        params.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
        // The event is dropped when the PTBS module is not ready yet.
        if (XModuleCenter.moduleReady(PTBS.class)) {
            XModuleCenter.moduleForProtocol(PTBS.class).commitEvent("PageTraffic", params);
        }
    }
}
