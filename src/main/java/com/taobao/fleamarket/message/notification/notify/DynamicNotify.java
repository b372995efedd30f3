/*
 * Wraps an IdlePushMessage as a BaseNotify whose channel() answers "dynamic"; the constructor
 * passes the message straight to the base class.
 */
package com.taobao.fleamarket.message.notification.notify;

import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;

/**
 * News of whom the user follows.
 */
public class DynamicNotify extends BaseNotify {

    public DynamicNotify(IdlePushMessage message) {
        super(message);
    }

    @Override
    protected String channel() {
        return "dynamic";
    }
}
