/*
 * Copies a push-channel message into an IdlePushMessage with source "PUSH", mapping the push's
 * text to content.
 */
package com.taobao.fleamarket.message.notification.adapter;

import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;
import com.taobao.fleamarket.message.notification.bean.PushMessage;

/**
 * Reads a push-channel message as a notification.
 */
public class AgooPushAdapter {
    private final PushMessage pushMessage;

    public AgooPushAdapter(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }

    public IdlePushMessage getMessage() {
        IdlePushMessage message = new IdlePushMessage();
        message.source = "PUSH";
        message.type = pushMessage.type;
        message.newType = pushMessage.newType;
        message.title = pushMessage.title;
        message.content = pushMessage.text;
        message.url = pushMessage.url;
        if (pushMessage.messageId != null) {
            try {
                // A numeric message id becomes the notification id, so "12345" gives 12345. Any
                // other string falls back to its hash code, and a null id leaves 0.
                message.notifyId = Long.parseLong(pushMessage.messageId);
            } catch (NumberFormatException e) {
                message.notifyId = pushMessage.messageId.hashCode();
            }
        }
        return message;
    }
}
