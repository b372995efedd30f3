/*
 * Sends the push module's sync counters and timing stats to the PAppMonitor module, which
 * XModuleCenter looks up on each call. Each sync method adds 1 to one counter and leaves userId
 * unused. recordVersionGap tags a gap value with its flow, region and version range.
 */
package com.taobao.fleamarket.push;

import com.alibaba.idlefish.msgproto.domain.push.PushMessage;
import com.taobao.idlefish.protocol.tbs.AppMonitorEvent;
import com.taobao.idlefish.protocol.tbs.PAppMonitor;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The push module's counters and statistics, committed to AppMonitor.
 */
class PushAppMonitor {

    static void recordFullSync(long userId) {
        monitor().counterCommit(AppMonitorEvent.XMSG_REGION_SYNC_FULL, 1);
    }

    static void recordSyncResponse(long userId) {
        monitor().counterCommit(AppMonitorEvent.XMSG_REGION_SYNC_RESULT, 1);
    }

    static void recordSyncRetry(long userId) {
        monitor().counterCommit(AppMonitorEvent.XMSG_REGION_SYNC_RETRY, 1);
    }

    static void recordVersionGap(String flow, int regionId, long gap, long lastVersion, long version) {
        Map<String, String> dimensions = new HashMap<>();
        dimensions.put("flow", flow);
        dimensions.put("regionId", String.valueOf(regionId));
        // For lastVersion 10 and version 14 the range dimension reads "10-14".
        dimensions.put("range", lastVersion + "-" + version);
        monitor().statCommit(AppMonitorEvent.XMSG_REGION_SYNC_HOLE, dimensions, gap);
    }

    /**
     * The delay of each message from its time stamp to now.
     */
    static void recordArriveDelay(AppMonitorEvent event, List<PushMessage> messages) {
        long now = System.currentTimeMillis();
        for (PushMessage message : messages) {
            // Messages without a positive time stamp are skipped rather than reported with a delay
            // measured from zero.
            if (message.timeStamp > 0) {
                monitor().statCommit(event, now - message.timeStamp);
            }
        }
    }

    private static PAppMonitor monitor() {
        return XModuleCenter.moduleForProtocol(PAppMonitor.class);
    }
}
