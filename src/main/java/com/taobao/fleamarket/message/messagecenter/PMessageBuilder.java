package com.taobao.fleamarket.message.messagecenter;

import com.alibaba.idlefish.msgproto.domain.message.Message;
import com.taobao.idlefish.storage.datacenter.bean.PMessage;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds the stored form of messages.
 */
public class PMessageBuilder {
    private static final AtomicLong lastLocalId = new AtomicLong();

    public static long currentTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Unique and increasing within the app's run, and past all ids of earlier runs.
     */
    public static long nextLocalId() {
        while (true) {
            long last = lastLocalId.get();
            long next = Math.max(last + 1, currentTimeStamp() * 1000);
            if (lastLocalId.compareAndSet(last, next)) {
                return next;
            }
        }
    }

    /**
     * A message the server has, stored under its server id.
     */
    public static PMessage fromServer(Message message) {
        PMessage pm = new PMessage();
        pm.localId = message.messageId;
        pm.messageId = message.messageId;
        pm.sid = message.sessionId;
        pm.uid = message.senderInfo != null && message.senderInfo.userId != null ? message.senderInfo.userId : 0;
        pm.version = message.version;
        pm.timeStamp = message.timeStamp;
        pm.messageContent = message.content;
        pm.sendState = PMessage.SEND_STATE_SUCCESS;
        return pm;
    }
}
