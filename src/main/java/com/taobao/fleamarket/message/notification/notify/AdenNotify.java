/*
 * Covers the remaining pushes by supplying only the "activity" channel; silent ones go to
 * "activity_silent".
 */
package com.taobao.fleamarket.message.notification.notify;

import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;

/**
 * Any other push, such as an activity.
 */
public class AdenNotify extends BaseNotify {

    public AdenNotify(IdlePushMessage message) {
        super(message);
    }

    @Override
    protected String channel() {
        return "activity";
    }
}
