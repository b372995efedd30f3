/*
 * Wraps an IdlePushMessage as a BaseNotify whose channel() answers "chat", passing the message
 * unchanged to the base class.
 */
package com.taobao.fleamarket.message.notification.notify;

import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;

/**
 * A chat message.
 */
public class ChatNotify extends BaseNotify {

    public ChatNotify(IdlePushMessage message) {
        super(message);
    }

    @Override
    protected String channel() {
        return "chat";
    }
}
