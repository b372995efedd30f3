package com.taobao.fleamarket.message.notification.notify;

import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;

/**
 * A reminder of unread messages of a session.
 */
public class XMsgNotify extends BaseNotify {

    public XMsgNotify(IdlePushMessage message) {
        super(message);
    }

    @Override
    protected String channel() {
        return "xmsg";
    }
}
