package com.taobao.fleamarket.message.notification;

import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;

/**
 * A notification of a chat session's new message.
 */
public class IdleSessionMessage extends IdlePushMessage {
    public long sessionId;
}
