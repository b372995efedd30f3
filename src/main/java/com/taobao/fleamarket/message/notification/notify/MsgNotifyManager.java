/*
 * Turns incoming push, ACCS and xmsg messages into notifications and shows them, while throttling
 * their sound. One shared instance registers itself on the PBus event bus when it is built, so
 * both bus subscriber methods feed dispatchMessage. dispatchMessage picks a BaseNotify subclass by
 * source and type, runs it through throttle to set its silent flag, then calls show.
 */
package com.taobao.fleamarket.message.notification.notify;

import android.app.Application;
import android.app.NotificationManager;

import com.idlefish.blink.ExecInit;
import com.taobao.fleamarket.message.notification.IdleSessionMessage;
import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;
import com.taobao.idlefish.protocol.notify.FishSubscriber;
import com.taobao.idlefish.protocol.notify.PBus;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.xframework.util.StringUtil;
import com.taobao.idlefish.xmc.XModuleCenter;

public class MsgNotifyManager {
    public static final String TYPE_DYNAMIC = "FANS";
    public static final String TYPE_CHAT = "CHAT";
    public static final String TYPE_COMMENT = "1";
    private static final String SWITCH_HIGHT_KEY = "android_switch_high";
    /**
     * Built lazily by either getInstance overload under the class lock; the first caller's
     * Application is kept and later arguments are ignored.
     */
    private static MsgNotifyManager instance = null;
    private Application mApp;
    private NotificationManager mNotificationManager;
    /**
     * mStartTime and notifyCount together form the throttle window, and a count of zero means no
     * window is open.
     */
    private long mStartTime;
    private int notifyCount = 0;

    @ExecInit(initDepends = "com.taobao.idlefish.protocol.notify.PBus", phase = "common")
    public static MsgNotifyManager getInstance(Application context) {
        synchronized (MsgNotifyManager.class) {
            if (instance == null) {
                instance = new MsgNotifyManager(context);
            }
        }
        return instance;
    }

    public static MsgNotifyManager getInstance() {
        synchronized (MsgNotifyManager.class) {
            if (instance == null) {
                instance = new MsgNotifyManager(XModuleCenter.getApplication());
            }
        }
        return instance;
    }

    private MsgNotifyManager(Application context) {
        this.mApp = context;
        // Registering here means the instance receives bus messages as soon as it exists, with no
        // separate start call.
        XModuleCenter.moduleForProtocol(PBus.class).transact().register(this);
    }

    private long getRecvPushRingTime() {
        // Window length in milliseconds from remote config, with 3000 as the default passed to
        // getValue.
        return XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue(SWITCH_HIGHT_KEY, "recv_push_ring_time", 3000);
    }

    public BaseNotify createNotify(IdlePushMessage message) {
        BaseNotify baseNotify = null;
        // Source is checked first, and a null or unrecognised source leaves null, which
        // dispatchMessage skips. Within PUSH, type "1" wins over newType, and anything unmatched
        // falls back to AdenNotify.
        if ("PUSH".equals(message.source)) {
            if (StringUtil.isEqual(TYPE_COMMENT, message.type)) {
                baseNotify = new CommentNotify(message);
            } else if (StringUtil.isEqual(TYPE_CHAT, message.newType)) {
                baseNotify = new ChatNotify(message);
            } else if (StringUtil.isEqual(TYPE_DYNAMIC, message.newType)) {
                baseNotify = new DynamicNotify(message);
            } else {
                baseNotify = new AdenNotify(message);
            }
        } else if ("ACCS".equals(message.source)) {
            baseNotify = new ChatNotify(message);
        } else if ("xmsg".equals(message.source)) {
            baseNotify = new XMsgNotify(message);
        }

        return baseNotify;
    }

    /**
     * The first call of a window only records its start and leaves the silent flag as is. Calls
     * within the window set it true. The first call past the window sets it false and resets the
     * count, so the next call opens a new window.
     */
    public void throttle(BaseNotify notify) {
        if (notifyCount == 0) {
            mStartTime = System.currentTimeMillis();
        } else if(System.currentTimeMillis() - mStartTime > getRecvPushRingTime()) {
            notify.setSilent(false);
            notifyCount = 0;
            return;
        } else {
            notify.setSilent(true);
        }
        notifyCount ++;
    }

    public void dispatchMessage(IdlePushMessage message) {
        BaseNotify notify = createNotify(message);
        if (notify != null) {
            // 处理声音频率问题
            throttle(notify);
            notify.show();
        }
    }

    @FishSubscriber(priority = 1, runOnUI = true)
    public void onReceiveFishBusMsg(IdleSessionMessage sessionMessage) {
        // IdleSessionMessage is passed where an IdlePushMessage is expected, so it goes through
        // the same createNotify branching.
        dispatchMessage(sessionMessage);
    }

    @FishSubscriber(priority = 1, runOnUI = true)
    public void onReceiveFishBusMsg(IdlePushMessage sessionMessage) {
        dispatchMessage(sessionMessage);
    }

}
