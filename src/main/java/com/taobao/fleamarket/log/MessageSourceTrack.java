/*
 * Writes one debug line per batch of arriving messages, tagged by how they came ("sync", "topn",
 * "region", "accs"). Each line carries only counts and an id. A null list counts as zero.
 */
package com.taobao.fleamarket.log;

import com.alibaba.idlefish.msgproto.domain.message.Message;
import com.alibaba.idlefish.msgproto.domain.push.Push;
import com.alibaba.idlefish.msgproto.domain.push.PushRegion;
import com.alibaba.idlefish.msgproto.domain.region.RegionSyncResult;

import java.util.List;

/**
 * Logs by which way messages reached the app: a sync, a top-n fetch, a region sync or a push.
 */
public class MessageSourceTrack {

    public static void trackSyncMessages(List<Message> messages) {
        track("sync", messages);
    }

    public static void trackTopnMessages(List<Message> messages) {
        track("topn", messages);
    }

    public static void trackSyncResult(RegionSyncResult result) {
        // A missing increment or increments list counts as zero. The result and its regionInfo
        // must not be null, since regId is read unguarded.
        int count = result.increment == null || result.increment.increments == null ? 0 : result.increment.increments.size();
        MessageLog.logd("MESSAGE_SOURCE", "region", "regId:" + result.regionInfo.regId, "increments:" + count);
    }

    /**
     * Sums the increments over all regions, skipping null lists. It returns the same push, so it
     * can wrap the value inline where the push is passed on.
     */
    public static Push trackPush(Push push) {
        int count = 0;
        if (push.pushs != null) {
            for (PushRegion region : push.pushs) {
                count += region.increments == null ? 0 : region.increments.size();
            }
        }
        MessageLog.logd("MESSAGE_SOURCE", "accs", "userId:" + push.userId, "increments:" + count);
        return push;
    }

    private static void track(String source, List<Message> messages) {
        MessageLog.logd("MESSAGE_SOURCE", source, "messages:" + (messages == null ? 0 : messages.size()));
    }
}
