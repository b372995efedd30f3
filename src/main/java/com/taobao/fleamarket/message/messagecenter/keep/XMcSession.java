package com.taobao.fleamarket.message.messagecenter.keep;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.idlefish.msgproto.domain.message.MessageReminder;
import com.taobao.fleamarket.message.facade.PMessageLocalNotification;
import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * The unread reminders of one session (sid 0: none), shown as one local notification.
 */
public class XMcSession {
    public long sid;
    private int unread;
    private MessageReminder lastReminder;
    private IdlePushMessage lastPushMessage;

    /**
     * False for a reminder with nothing to show.
     */
    public synchronized boolean addReminder(MessageReminder reminder) {
        if (reminder == null || (reminder.title == null && reminder.content == null)) {
            return false;
        }
        unread++;
        lastReminder = reminder;
        lastPushMessage = null;
        return true;
    }

    public synchronized boolean addPushMessage(IdlePushMessage message) {
        if (message == null) {
            return false;
        }
        unread++;
        lastPushMessage = message;
        lastReminder = null;
        return true;
    }

    public synchronized int getUnread() {
        return unread;
    }

    public void clearUnread() {
        synchronized (this) {
            unread = 0;
            lastReminder = null;
            lastPushMessage = null;
        }
        NotificationManager manager = (NotificationManager) XModuleCenter.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && sid != 0) {
            manager.cancel((int) sid);
        }
    }

    void deliver() {
        IdlePushMessage message;
        synchronized (this) {
            if (unread == 0) {
                return;
            }
            if (lastPushMessage != null) {
                message = lastPushMessage;
            } else {
                message = new IdlePushMessage();
                message.source = "xmsg";
                message.notifyId = sid;
                message.title = lastReminder.title;
                message.content = unread > 1 ? "[" + unread + "条]" + lastReminder.content : lastReminder.content;
                message.url = lastReminder.url;
            }
        }
        XModuleCenter.moduleForProtocol(PMessageLocalNotification.class).sendNotify(message);
    }
}
