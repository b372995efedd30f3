/*
 * Keeps one in-memory message container per chat session and routes every message operation
 * through it: server sync and top-N replies, push batches, full region syncs, read-state changes,
 * local deletes and outgoing sends. Containers are created lazily by getMessageContainer under a
 * private lock, and are dropped or reset when a session notice is deleted or the user database is
 * about to change. Network replies go through handleSyncResponse or handleTopnResponse into
 * addMessagesToSession, which merges messages and posts a list-change event. Event handlers run
 * only after init has registered the module with FWEvent, and outgoing sends are spaced at least
 * INTEVAL milliseconds apart.
 */
package com.taobao.fleamarket.message.messagecenter;

import android.app.Application;
import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.alibaba.idlefish.msgproto.api.message.MessageSyncReq;
import com.alibaba.idlefish.msgproto.api.message.MessageSyncRes;
import com.alibaba.idlefish.msgproto.api.message.MessageTopnReq;
import com.alibaba.idlefish.msgproto.api.message.MessageTopnRes;
import com.alibaba.idlefish.msgproto.api.p2p.P2pDataSendReq;
import com.alibaba.idlefish.msgproto.domain.common.UserInfo;
import com.alibaba.idlefish.msgproto.domain.message.Message;
import com.alibaba.idlefish.msgproto.domain.p2p.P2pData;
import com.alibaba.idlefish.msgproto.domain.p2p.P2pData4Session;
import com.alibaba.idlefish.msgproto.domain.push.PushMessage;
import com.alibaba.idlefish.msgproto.domain.session.SessionInfo;
import com.alibaba.idlefish.msgproto.domain.session.summary.SessionMessageSummaryInfo;
import com.alibaba.idlefish.msgproto.domain.session.summary.SessionSummaryInfo;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.fleamarket.log.MessageLog;
import com.taobao.fleamarket.log.MessageSourceTrack;
import com.taobao.fleamarket.message.facade.PMessageModule;
import com.taobao.fleamarket.message.messagecenter.send.XMessageSender;
import com.taobao.fleamarket.session.MessageCenterHelper;
import com.taobao.fleamarket.session.PSession;
import com.taobao.idlefish.event.EventIntent;
import com.taobao.idlefish.event.ThreadBus;
import com.taobao.idlefish.event.fw.FWEvent;
import com.taobao.idlefish.event.fw.FWEventActionKey;
import com.taobao.idlefish.event.fw.FWEventAnnotation;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.push.ProtoCallback;
import com.taobao.idlefish.storage.datacenter.bean.PMessage;
import com.taobao.idlefish.storage.datacenter.bean.PSessionInfo;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.ifplayer.IFPlayerMgr;

import java.util.ArrayList;
import java.util.List;

@FishModule(protocol = "com.taobao.fleamarket.message.facade.PMessageModule")
public class XMessageModule implements PMessageModule {

    /**
     * Minimum gap in milliseconds between two dispatches by sendMessage.
     */
    public static final int INTEVAL = 500;
    /**
     * Session id to container map. Every read or write of it happens inside synchronized(lock).
     */
    private LongSparseArray<XMessageContainer> messageContainers = new LongSparseArray<>();
    public static final String MESSAGE_TAG = "XMessage";
    /**
     * Time in milliseconds of the most recently booked send slot. It is guarded by the instance
     * monitor in sendMessage, not by lock.
     */
    private long nextSendTime = 0L;

    /**
     * Shared tail of sync and top-N replies. The has-more flag is stored and the sync event is
     * posted even when the list is null or empty, so listeners still learn that paging has ended.
     */
    private void addMessagesToSession(long sessionId, List<Message> messages, boolean hasMore) {
        int count = messages == null ? 0 : messages.size();

        XMessageContainer messageContainer = getMessageContainer(sessionId);
        if (count > 0) {
            messageContainer.combineWithServerMessageList(messages);
        }

        messageContainer.setHasMoreHistory(hasMore);
        FWEvent.post(this, FWEventActionKey.FWAction_MessageListChange_Sync, new Object[]{sessionId, messages});
    }

    /**
     * Only a reply whose result.success is true reaches the container. Otherwise the server's
     * error code and reason go to the caller's callback as strings.
     */
    private void handleSyncResponse(MessageSyncRes.Data data, ProtoCallback<MessageSyncRes.Data> callback) {
        if (data.result.success) {
            MessageSourceTrack.trackSyncMessages(data.messages);
            addMessagesToSession(data.sessionId, data.messages, data.hasMore);
            if (null != callback) {
                callback.onSuccess(data);
            }
        } else {
            Log.e("XMessage", "sync message failed : " + data.result.errCode);
            if (null != callback) {
                callback.onFailed(String.valueOf(data.result.errCode), data.result.reason);
            }
        }
    }

    /**
     * Same path as handleTopnResponse's sync counterpart, but for top-N replies and with top-N
     * source tracking.
     */
    private void handleTopnResponse(MessageTopnRes.Data data, ProtoCallback<MessageTopnRes.Data> callback) {
        if (data.result.success) {
            MessageSourceTrack.trackTopnMessages(data.messages);
            addMessagesToSession(data.sessionId, data.messages, data.hasMore);
            if (null != callback) {
                callback.onSuccess(data);
            }
        } else {
            Log.e("XMessage", "sync message failed : " + data.result.errCode);
            if (null != callback) {
                callback.onFailed(String.valueOf(data.result.errCode), data.result.reason);
            }
        }
    }

    private void dispatchPushMessages(final List<PushMessage> messages) {
        ThreadBus.post2(ThreadBus.Working, new Runnable() {
            @Override
            public void run() {
                // 收到推送消息
                if (null != messages) {
                    final int size = messages.size();
                    for (int i = 0; i < size; i++) {
                        final PushMessage pushMessage = messages.get(i);
                        if (pushMessage.isInner()) {
                            continue;
                        }
                    }
                }
            }
        });
    }

    /**
     * Persists the read flag through save(). The container's own state is not touched here.
     */
    private void markReadState(PMessage message) {
        message.setValue("readState", PMessage.READ_STATE_READ);

        message.save();
    }

    /**
     * The timestamp is set at the moment of dispatch, so a send that sendMessage delayed carries
     * the later time. Each send gets a new sender bound to the session's container.
     */
    private void sendMessageNow(PMessage message) {
        message.timeStamp = PMessageBuilder.currentTimeStamp();
        XMessageSender sender = new XMessageSender(getMessageContainer(message.sid));
        sender.send(message);
    }

    /**
     * The helper cache is cleared first. Then every container is reset and the map emptied under
     * lock, so the next getMessageContainer call builds a fresh container.
     */
    private void resetAllContainers() {
        MessageHelper.clearAllCache();

        synchronized (lock) {
            int size = messageContainers.size();
            for (int i = 0; i < size; i++) {
                XMessageContainer container = messageContainers.valueAt(i);
                container.reset();
            }

            messageContainers.clear();
        }
    }

    @Override
    public void deleteMessageLocal(PMessage message) {
        // The local delete is recorded against the current login user id before listeners are told
        // through the delete event.
        Long userId = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserIdByLong();
        getMessageContainer(message.sid).handleMessageDeleteLocal(userId, message);
        FWEvent.post(this, FWEventActionKey.FWAction_On_Message_Delete_Local, new Object[]{message});
    }

    /**
     * Creates the container on first use. Holding the lock makes concurrent callers for one
     * session id receive the same instance.
     */
    @Override
    public XMessageContainer getMessageContainer(long sessionId) {
        synchronized (lock) {
            XMessageContainer container = messageContainers.get(sessionId);
            if (container == null) {
                container = new XMessageContainer(sessionId);
                messageContainers.put(sessionId, container);
            }

            return container;
        }
    }

    @ModuleInit(phase = "common")
    public void init(Application application) {
        // 初始化消息总模块
        FWEvent.register(this);
        IFPlayerMgr.instance().registerPlayerImpl("com.taobao.idlefish.mms.IFPlayerTB");
    }

    @Override
    public boolean loadHistoryFromDb(long sessionId) {
        XMessageContainer messageContainer = getMessageContainer(sessionId);
        return messageContainer.loadHistoryFromDb();
    }

    @Override
    public void markMessageRead(long sessionId, long msgId, int readState, long readTime) {
        XMessageContainer messageContainer = getMessageContainer(sessionId);

        int pos = MessageHelper.indexOfMessage(messageContainer.messageList, msgId);
        if (pos >= 0) {
            PMessage message = messageContainer.messageList.get(pos);
            markReadState(message);
        }
    }

    @Override
    public void markMessageRead(PMessage message) {
        synchronized (lock) {
            XMessageContainer container = messageContainers.get(message.sid);
            if (container != null) {
                container.handleMessageReadState(message);
            }
        }

        markReadState(message);
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_EnterSession, thread = ThreadBus.Main)
    public void onEnterSession(final EventIntent intent) {
        long sessionId = intent.getFirst(Long.class);
        XMessageContainer container = getMessageContainer(sessionId);
        container.resetLocal();
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_LeaveSession, thread = ThreadBus.Main)
    public void onLeaveSession(final EventIntent intent) {
        long sessionId = intent.getFirst(Long.class);
        MessageHelper.leaveSession(sessionId);
        MessageHelper.clearUnusedCache();
        XMessageContainer container = getMessageContainer(sessionId);
        container.trim();
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_Push_Message, thread = ThreadBus.Main)
    public void onMessagePush(final EventIntent intent) {
        LongSparseArray<List<Message>> messageListMap = intent.getFirst(LongSparseArray.class);
        LongSparseArray<?> chatSessionContexts = intent.getSecond(LongSparseArray.class);
        final int size = messageListMap.size();
        for (int i = 0; i < size; i++) {
            long sessionId = messageListMap.keyAt(i);
            List messageList = messageListMap.valueAt(i);
            // Messages are prepared before the container merges them, so the container and the
            // listeners see the same prepared objects.
            MessageHelper.prepareMessages(messageList);
            getMessageContainer(sessionId).handleIncrementPush(messageList);
            FWEvent.post(this, FWEventActionKey.FWAction_MessageListChange_Push, new Object[]{sessionId, messageList, chatSessionContexts.get(sessionId)});

            dispatchPushMessages(messageList);
        }
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_PeerReadState_Update, thread = ThreadBus.Main)
    public void onReadStateUpdate(final EventIntent intent) {
        long sessionId = intent.getFirst(Long.class);
        long readTime = intent.getSecond(Long.class);
        PSession sessionModule = XModuleCenter.moduleForProtocol(PSession.class);
        if (sessionModule.isSessionLive(sessionId)) {
            String sessionType = PSessionInfo.info(sessionId).sessionType;
            if (MessageCenterHelper.isReadStateSupported(sessionType)) {
                XMessageContainer messageContainer = getMessageContainer(sessionId);
                messageContainer.handleMessagePeerReadState(readTime);
            }
        }
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_Full_Sync_Message, thread = ThreadBus.Main)
    public void onRegionSyncFullMessages(final EventIntent intent) {
        List<SessionSummaryInfo> sessionSummaryList = intent.getFirst(List.class);
        List<SessionSummaryInfo> fish_sessions = intent.getSecond(List.class);
        if (null != sessionSummaryList) {
            if (null != fish_sessions) {
                sessionSummaryList.addAll(fish_sessions);
            }
            PSession sessionModule = XModuleCenter.moduleForProtocol(PSession.class);
            // A copy is taken so the top-N refresh below walks a fixed snapshot of the live
            // sessions.
            List<Long> liveSessions = new ArrayList<>(sessionModule.data().livedSessions);

            for (SessionSummaryInfo sessionSummaryInfo : sessionSummaryList) {
                PSessionInfo sessionInfo = PSessionInfo.info(sessionSummaryInfo.session);
                MessageLog.log("MESSAGE_SESSION", "MESSAGE_SESSION_UPDATEINFO", sessionInfo);

                SessionMessageSummaryInfo messageSummary = sessionSummaryInfo.message;
                long sessionId = sessionInfo.sessionId;
                // Stored messages are deleted before the container takes the full list, so the
                // summary's messages replace the old ones rather than merging with them.
                MessageHelper.deleteSessionMessages(sessionId);

                MessageLog.log("MESSAGE_SESSION", "MESSAGE_SESSION_CLEARALLMESSAGE", sessionInfo);
                XMessageContainer messageContainer = getMessageContainer(sessionId);
                messageContainer.handleFullMessageList(messageSummary.messages);
                MessageLog.log("MESSAGE_SESSION", "MESSAGE_SESSION_SAVEALLMESSAGE", sessionInfo);
                FWEvent.post(this, FWEventActionKey.FWAction_MessageListChange_RegionFullSync, new Object[]{sessionId, sessionSummaryInfo});
            }

            // After every summary is applied, each live session refetches its latest 20 messages
            // with no callback.
            for (Long sessionId : liveSessions) {
                syncTopnMessageList(sessionId, null);
            }
        }
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_SessionNotice_Delete, thread = ThreadBus.Main)
    public void onSessionNoticeDeleted(final EventIntent intent) {
        long sessionId = intent.getFirst(Long.class);
        synchronized (lock) {
            XMessageContainer container = messageContainers.get(sessionId);
            if (container != null) {
                messageContainers.delete(sessionId);
                container.reset();
            }

            MessageHelper.deleteSessionMessages(sessionId);
            MessageLog.logd("MESSAGE_SESSION", "MESSAGE_SESSION_CLEARALLMESSAGE", "sessionId:" + sessionId);
        }
    }

    @FWEventAnnotation(name = FWEventActionKey.FWAction_User_Db_Change_Before)
    public void onUserDbChangeBefore(final EventIntent intent) {
        resetAllContainers();
    }

    @Override
    public void resendMessage(PMessage message) {
        XMessageSender sender = new XMessageSender(getMessageContainer(message.sid));
        sender.resend(message);
    }

    @Override
    public void sendMessage(final PMessage message) {
        synchronized (this) {
            long curTime = System.currentTimeMillis();
            if (curTime > (nextSendTime + INTEVAL)) {
                nextSendTime = curTime;
                sendMessageNow(message);
            } else {
                nextSendTime += INTEVAL;
                ThreadBus.postDelayed2(ThreadBus.Main, new Runnable() {
                    @Override
                    public void run() {
                        sendMessageNow(message);
                    }
                }, nextSendTime - curTime);
            }
        }
    }

    /**
     * Monitor for messageContainers. Its declaration position doesn't matter, since instance
     * fields are initialised before any method runs.
     */
    private final Object lock = new byte[0];

    @Override
    public void sendP2PPeerData(long peerUserId, long sessionId, P2pData data) {
        P2pDataSendReq request = new P2pDataSendReq();
        request.passType = 2;
        request.p2pData = data;
        request.p2pData.sessionData = new P2pData4Session();
        request.p2pData.sessionData.sessionInfo = new SessionInfo();
        request.p2pData.sessionData.sessionInfo.sessionId = sessionId;

        UserInfo user = new UserInfo();
        user.userId = peerUserId;
        request.receivers = new ArrayList<>();
        request.receivers.add(user);

        PApiContext apiContextModule = XModuleCenter.moduleForProtocol(PApiContext.class);
        apiContextModule.send(request, new ProtoCallback<P2pDataSendReq.Data>() {
            @Override
            public Context getContext() {
                return null;
            }

            // Transport failures are only logged; the caller is not told.
            @Override
            public void onFailed(final String errCode, final String errMsg) {
                MessageLog.e(MESSAGE_TAG, "sendP2PPeerData:onFailed: errCode=" + errCode + "----errMsg=" + errMsg);
            }

            @Override
            public void onSuccess(final P2pDataSendReq.Data data) {
                // A successful reply with a null or empty errorReceivers list ends silently.
                // Otherwise each failed receiver is logged.
                if (data.result.success) {
                    if (null == data.errorReceivers || data.errorReceivers.size() <= 0) {
                        return;
                    }
                    for (final Object errorInfo : data.errorReceivers) {
                        MessageLog.e(MESSAGE_TAG, "sendP2PPeerData:onSuccess:errorReceivers: " + errorInfo);
                    }
                } else {
                    MessageLog.e(MESSAGE_TAG, "sendP2PPeerData:onSuccess: result.success=false !!!");
                }
            }
        });
    }

    @Override
    public void syncHistoryMessageByEndVersion(long sessionId, long count, final ProtoCallback<MessageSyncRes.Data> callback) {
        XMessageContainer messageContainer = getMessageContainer(sessionId);
        PMessage firstMessage = messageContainer.getFirstSuccessMessage();

        long recordCount = firstMessage != null ? (firstMessage.version - count) : 20;
        recordCount = recordCount > 0 ? recordCount : 0;
        recordCount = recordCount > 100 ? 100 : recordCount;

        MessageSyncReq request = new MessageSyncReq();
        request.sessionId = sessionId;
        // Type 1 requests start from the first successful message's timestamp. With nothing
        // loaded, start and version are both 0.
        request.start = firstMessage == null ? 0 : firstMessage.timeStamp;
        request.version = firstMessage == null ? 0 : firstMessage.version;
        request.fetchs = (int) recordCount;
        request.type = 1;

        syncSessionMessageList(request, callback);
    }

    @Override
    public long syncHistoryMessageByPage(long sessionId, final ProtoCallback<MessageSyncRes.Data> callback) {
        XMessageContainer messageContainer = getMessageContainer(sessionId);
        PMessage firstMessage = messageContainer.getFirstSuccessMessage();

        final MessageSyncReq request = new MessageSyncReq();
        request.sessionId = sessionId;
        request.fetchs = 20;
        request.start = (long) (messageContainer.messageList.size() / request.fetchs.intValue()) + 1;
        request.version = firstMessage == null ? 0 : firstMessage.version;
        request.type = 3;

        syncSessionMessageList(request, callback);
        return request.start;
    }

    @Override
    public void syncHistoryMessageByTimeStamp(long sessionId, final ProtoCallback<MessageSyncRes.Data> callback) {
        XMessageContainer messageContainer = getMessageContainer(sessionId);
        PMessage firstMessage = messageContainer.getFirstSuccessMessage();

        final MessageSyncReq request = new MessageSyncReq();
        request.sessionId = sessionId;
        request.start = firstMessage == null ? 0 : firstMessage.timeStamp;
        request.version = firstMessage == null ? 0 : firstMessage.version;
        request.fetchs = 20;
        request.type = 1;

        syncSessionMessageList(request, callback);
    }

    @Override
    public void syncHistoryMessageByVersion(long sessionId, final ProtoCallback<MessageSyncRes.Data> callback) {
        XMessageContainer messageContainer = getMessageContainer(sessionId);
        PMessage firstMessage = messageContainer.getFirstSuccessMessage();

        final MessageSyncReq request = new MessageSyncReq();
        request.sessionId = sessionId;
        request.start = firstMessage == null ? 0 : firstMessage.version;
        request.version = firstMessage == null ? 0 : firstMessage.version;
        request.fetchs = 20;
        request.type = 2;

        syncSessionMessageList(request, callback);
    }

    @Override
    public void syncSessionMessageList(MessageSyncReq request, final ProtoCallback<MessageSyncRes.Data> callback) {
        PApiContext apiContextModule = XModuleCenter.moduleForProtocol(PApiContext.class);
        apiContextModule.send(request, new ProtoCallback<MessageSyncRes.Data>(false) {
            @Override
            public Context getContext() {
                return null;
            }

            @Override
            public void onSuccess(final MessageSyncRes.Data data) {
                handleSyncResponse(data, callback);
            }

            @Override
            public void onFailed(final String errCode, final String errMsg) {
                Log.e("XMessage", "sync message failed : " + errCode);
                if (null != callback) {
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void syncTopnMessageList(long sessionId, int topNum, final ProtoCallback<MessageTopnRes.Data> callback) {
        MessageTopnReq request = new MessageTopnReq();
        request.sessionId = sessionId;
        request.topn = topNum;

        PApiContext apiContextModule = XModuleCenter.moduleForProtocol(PApiContext.class);
        apiContextModule.send(request, new ProtoCallback<MessageTopnRes.Data>(false) {
            @Override
            public Context getContext() {
                return null;
            }

            @Override
            public void onSuccess(final MessageTopnRes.Data data) {
                handleTopnResponse(data, callback);
            }

            @Override
            public void onFailed(final String errCode, final String errMsg) {
                Log.e("XMessage", "sync message(topn) failed : " + errCode);
                if (null != callback) {
                    callback.onFailed(errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void syncTopnMessageList(long sessionId, ProtoCallback<MessageTopnRes.Data> callback) {
        syncTopnMessageList(sessionId, 20, callback);
    }
}
