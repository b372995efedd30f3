package com.taobao.fleamarket.message.messagecenter;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.alibaba.idlefish.msgproto.domain.message.Message;
import com.alibaba.idlefish.msgproto.domain.message.MessageReminder;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.fleamarket.message.facade.PMessageLocalNotification;
import com.taobao.fleamarket.message.messagecenter.keep.XKeepMode;
import com.taobao.fleamarket.message.messagecenter.keep.XKeepState;
import com.taobao.fleamarket.message.messagecenter.keep.XKeepStateCenter;
import com.taobao.fleamarket.message.messagecenter.keep.XMcSession;
import com.taobao.fleamarket.message.notification.NotifyService;
import com.taobao.fleamarket.message.notification.adapter.AgooPushAdapter;
import com.taobao.fleamarket.message.notification.bean.IdlePushMessage;
import com.taobao.fleamarket.message.notification.bean.PushMessage;
import com.taobao.fleamarket.session.MessageCenterHelper;
import com.taobao.idlefish.event.EventIntent;
import com.taobao.idlefish.event.ThreadBus;
import com.taobao.idlefish.event.fw.FWEvent;
import com.taobao.idlefish.event.fw.FWEventActionKey;
import com.taobao.idlefish.event.fw.FWEventAnnotation;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.xmc.XModuleCenter;

@FishModule(protocol = "com.taobao.fleamarket.message.facade.PMessageLocalNotification")
public class XMessageLocalNotification implements PMessageLocalNotification {

    private static final int KEEP_MAX_COUNT = 5;
    /**
     * Timeout of 1.5 s, passed to every keep state created here.
     */
    private static final long KEEP_TIMEOUT_MS = 1500;

    public static final String TAG = "XMessageLocalNotification";

    /**
     * One keep state per session id. It is emptied when the user database changes; sid 0 is never
     * stored.
     */
    public LongSparseArray<XKeepState> keepStateMap = new LongSparseArray<>();

    @ModuleInit(phase = "common")
    public void init(Application app) {
       // Registers the annotated handlers below with FWEvent.
       FWEvent.register(this);
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_McClearUnread, thread = ThreadBus.Main)
    public void onMcClearUnread(EventIntent intent) {
        Long sid = intent.getFirst(Long.class);
        final XKeepState keepState = keepStateMap.get(sid);
        if (keepState != null) {
            final XMcSession keepSession = (XMcSession) keepState.keepObject;
            if (keepSession != null) {
                keepSession.clearUnread();
            }
        }
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_User_Db_Change_Before)
    public void onUserDbChangeBefore(EventIntent intent)  {
        // Drops every session's state and cancels all of the app's notifications, so reminders do
        // not carry over.
        keepStateMap.clear();
        NotificationManager systemService = (NotificationManager) XModuleCenter.getApplication().
                getSystemService(Context.NOTIFICATION_SERVICE);
        if (systemService == null) return;
        systemService.cancelAll();
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_McHaveLocalNotifyUnread, thread = ThreadBus.Main)
    public void onMcHaveLocalNotifyUnread(EventIntent intent) {
        long sid = intent.getFirst(Long.class);
        Message message = intent.getSecond(Message.class);

        // Without a server reminder, one is built from the sender nick and a content summary.
        MessageReminder reminder = message.reminder;
        if (reminder == null) {
            reminder = buildReminder(message);
        }

        final XKeepState keepState = getKeepState(sid);
        pushReminder(reminder, keepState);
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_McHaveAgooLocalNotifyUnread, thread = ThreadBus.Main)
    public void onAGOOHaveLocalNotifyUnread(EventIntent intent) {

        PushMessage pushMessage = intent.getFirst(PushMessage.class);
        AgooPushAdapter pushAdaper = new AgooPushAdapter(pushMessage);
        IdlePushMessage message = pushAdaper.getMessage();

        // Keyed by notifyId rather than a session id. A notifyId of 0 gets a fresh untracked state
        // each time.
        final XKeepState keepState = getKeepState(message.notifyId);
        pushIdleMessage(message, keepState);

    }

    /**
     * Sets the title only when senderInfo is present; the content is always set.
     */
    private MessageReminder buildReminder(Message message) {

        MessageReminder reminder = new MessageReminder();
        if (message.senderInfo != null) {
            reminder.title = message.senderInfo.nick + "发来一条消息";
        }
        reminder.content = MessageCenterHelper.getContentSummary(message.content);

        return reminder;
    }

    /**
     * The keep state is updated only when addReminder accepts the reminder.
     */
    private void pushReminder(final MessageReminder reminder, final XKeepState keepState) {


        final XMcSession keepSession = (XMcSession) keepState.keepObject;
        // 推送一次提醒
        if (keepSession.addReminder(reminder)) {
            XKeepStateCenter.getInstance().updateKeepState(keepState);
        }
    }

    private void pushIdleMessage(final IdlePushMessage reminder, final XKeepState keepState) {


        final XMcSession keepSession = (XMcSession) keepState.keepObject;
        // 推送一次提醒
        if (keepSession.addPushMessage(reminder)) {
            XKeepStateCenter.getInstance().updateKeepState(keepState);
        }
    }

    /**
     * For sid 0, a new state is created on every call and never cached, so reminders without a
     * session are never merged. Other sids create their state once and reuse it.
     */
    public XKeepState getKeepState(long sid) {

        if (sid == 0) {
            // 当会话未定义
            XMcSession keepSession = new XMcSession();
            return XKeepStateCenter.getInstance().createKeepState(keepSession, 2, KEEP_TIMEOUT_MS, XKeepMode.X_KEEP_MODE_RIGHT_NOW);
        }

        if (keepStateMap.get(sid) == null) {
            XMcSession keepSession = new XMcSession();
            keepSession.sid = sid;
            XKeepState keepState = XKeepStateCenter.getInstance().createKeepState(keepSession, 2, KEEP_TIMEOUT_MS, XKeepMode.X_KEEP_MODE_RIGHT_NOW);
            keepStateMap.put(sid, keepState);
            return keepState;
        }

        final XKeepState keepState = keepStateMap.get(sid);


        return keepState;
    }

    /**
     * Started, not bound, so it keeps running until stopped, for example by stopNotifyService.
     */
    @Override
    public void bindNotifyService(){
        Intent intent = new Intent(XModuleCenter.getApplication(), NotifyService.class);
        XModuleCenter.getApplication().startService(intent);
    }

    /**
     * The message travels as a Serializable extra under "serialized_key". Start failures are
     * swallowed and logged only in debug builds.
     */
    @Override
    public void sendNotify(IdlePushMessage idleMsg){
        try {
            Intent intent = new Intent(XModuleCenter.getApplication(), NotifyService.class);
            intent.putExtra("serialized_key", idleMsg);
            XModuleCenter.getApplication().startService(intent);

        } catch (Throwable e) {
            PEnv protoEnv = XModuleCenter.moduleForProtocol(PEnv.class);
            if (protoEnv.getDebug()) {
                Log.e("notify", "start NotifyService", e);
            }
        }
    }

    @Override
    public void stopNotifyService(){
        // Stop failures are swallowed; the stack trace is printed only in debug builds.
        try{
            Intent intent = new Intent(XModuleCenter.getApplication(), NotifyService.class);
            XModuleCenter.getApplication().stopService(intent);
        }catch(Throwable t){
            PEnv protoEnv = XModuleCenter.moduleForProtocol(PEnv.class);
            if (protoEnv.getDebug()) {
                t.printStackTrace();
            }
        }
    }
}
