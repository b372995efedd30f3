package com.taobao.fleamarket.message.notification.notify;

import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;

/**
 * A comment on the user's item or post.
 */
public class CommentNotify extends BaseNotify {

    public CommentNotify(IdlePushMessage message) {
        super(message);
    }

    @Override
    protected String channel() {
        return "comment";
    }
}
