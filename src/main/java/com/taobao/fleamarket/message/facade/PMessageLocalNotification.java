package com.taobao.fleamarket.message.facade;

import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;
import com.taobao.idlefish.protocol.Protocol;

public interface PMessageLocalNotification extends Protocol {
    // start local notify service
    void bindNotifyService();
    // notify unread messages
    void sendNotify(IdlePushMessage idleMsg);

    /**
     * Stops NotifyService, which bindNotifyService and sendNotify start.
     */
    void stopNotifyService();
}
