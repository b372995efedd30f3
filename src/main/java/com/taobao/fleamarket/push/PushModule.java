/*
 * Keeps this client's message regions in step with the server, using one stored version number per
 * region. Pushes and sync responses pass through `processIncrements` and `applyIncrements`, which
 * apply only the next contiguous versions, save the new version and post message and operation
 * events. A gap triggers `requestRegionSync` for that region, and any version that advanced is
 * acknowledged through `reportRegions`. The `regionVersions`, `pendingPushes` and `initialized`
 * fields are shared state, so `init` must run before any event arrives. While `initialized` is
 * false, pushes are queued and sync results are rejected; `onSessionDbChanged` reloads the
 * versions and then syncs.
 */
package com.taobao.fleamarket.push;

import android.app.Application;
import android.support.v4.util.LongSparseArray;
import android.text.format.DateUtils;

import com.alibaba.idlefish.msgproto.api.region.RegionReportReq;
import com.alibaba.idlefish.msgproto.api.region.RegionSyncReq;
import com.alibaba.idlefish.msgproto.api.region.RegionSyncRes;
import com.alibaba.idlefish.msgproto.domain.common.UserInfo;
import com.alibaba.idlefish.msgproto.domain.p2p.P2pData;
import com.alibaba.idlefish.msgproto.domain.p2p.P2pPush;
import com.alibaba.idlefish.msgproto.domain.push.Push;
import com.alibaba.idlefish.msgproto.domain.push.PushIncrement;
import com.alibaba.idlefish.msgproto.domain.push.PushMessage;
import com.alibaba.idlefish.msgproto.domain.push.PushOperation;
import com.alibaba.idlefish.msgproto.domain.push.PushRegion;
import com.alibaba.idlefish.msgproto.domain.region.RegionInfo;
import com.alibaba.idlefish.msgproto.domain.region.RegionSyncResult;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.fleamarket.call.FishRtcManager;
import com.taobao.fleamarket.log.MessageLog;
import com.taobao.fleamarket.log.MessageSourceTrack;
import com.taobao.fleamarket.session.PSession;
import com.taobao.idlefish.event.EventIntent;
import com.taobao.idlefish.event.ThreadBus;
import com.taobao.idlefish.event.fw.FWEvent;
import com.taobao.idlefish.event.fw.FWEventActionKey;
import com.taobao.idlefish.event.fw.FWEventAnnotation;
import com.taobao.idlefish.multimedia.call.service.RichRtcInfo;
import com.taobao.idlefish.multimedia.call.service.protocol.OperationContentRtc;
import com.taobao.idlefish.multimedia.call.service.protocol.RtcInfo;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.push.PPush;
import com.taobao.idlefish.protocol.push.ProtoCallback;
import com.taobao.idlefish.protocol.tbs.AppMonitorEvent;
import com.taobao.idlefish.storage.datacenter.bean.PRegionInfo;
import com.taobao.idlefish.storage.datacenter.bean.PSessionMessageNotice;
import com.taobao.idlefish.xframework.util.ArrayUtil;
import com.taobao.idlefish.xframework.util.BeanUtils;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.Utils;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 消息管理
 */
@FishModule(protocol = "com.taobao.idlefish.protocol.push.PPush")
public class PushModule implements PPush {
    public static final String PUSH_TAG = "Push";

    /**
     * `scheduleRetry` schedules a retry while `retryCount` is at most 10, so up to 11 retries run
     * in a row. The next failure resets the count and schedules nothing.
     */
    private static final int MAX_SYNC_RETRIES = 10;

    /**
     * Upper bound on a single retry delay.
     */
    private static final long MAX_DELAY_MS = 10 * DateUtils.SECOND_IN_MILLIS;

    /**
     * A quarter of this value (500 ms) is the fixed part added to each retry step.
     */
    private static final long DEFAULT_DELAY_MS = 2 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Orders increments by ascending `regVer`, with nulls first. Equal versions compare as 0, so
     * the stable `Collections.sort` keeps duplicates in their received order.
     */
    private static Comparator<PushIncrement> INCREMENT_COMPARATOR = new Comparator<PushIncrement>() {
        public int compare(PushIncrement a, PushIncrement b) {
            if (a == b) {
                return 0;
            }
            if (a == null) {
                return -1;
            }
            if (b == null) {
                return 1;
            }
            if (a.regVer == b.regVer) {
                return 0;
            }
            if (a.regVer < b.regVer) {
                return -1;
            }
            return 1;
        }
    };

    /**
     * The base for the next retry delay. It is reset to 0 on a successful sync and again whenever
     * the delay reaches `MAX_DELAY_MS`.
     */
    private long lastDelay = 0;

    private int retryCount = 0;

    // 本地存储的每个分区的最新版号
    private ConcurrentHashMap<Integer, Long> regionVersions;

    /**
     * Pushes for the current user that arrived while `initialized` was false. Only `onPushArrived`
     * drains this queue, so queued pushes wait until a later push arrives.
     */
    private ConcurrentLinkedQueue<Push> pendingPushes;

    // 切换用户数据库前为false，防止继续消息的接收，会话数据库加载后为true
    private volatile boolean initialized;

    /**
     * Accepts the server's summary version even when it is not newer than the local one; that case
     * is only logged. The method stores the version, posts the full session lists and returns the
     * version so the caller can report it.
     */
    private long applyFullSync(long userId, RegionSyncResult regionSyncResult) {
        long oldVersion = loadRegionVersion(regionSyncResult.regionInfo.regId);
        RegionInfo regionInfo = regionSyncResult.regionInfo;
        if (regionInfo.regVer <= oldVersion) {
            MessageLog.log("MESSAGE_REGION", "MESSAGE_REGION_SYNCSUMMARYFAIL", "error",
                    "get full region sync result id : " + regionInfo.regId + " version : " + regionInfo.regVer + " local version is : " + oldVersion);
        }
        saveRegionVersion(regionInfo.regId, regionInfo.regVer);
        FWEvent.post(this, FWEventActionKey.FWAction_On_Full_Sync_Message, regionSyncResult.summary.sessions, regionSyncResult.summary.topSessions);
        PushAppMonitor.recordFullSync(userId);
        return regionInfo.regVer;
    }

    /**
     * Returns -1 for a null or empty list, which callers read as nothing to report. Otherwise it
     * sorts a copy by version, because `applyIncrements` indexes the list assuming ascending
     * order.
     */
    private long processIncrements(String flow, long userId, int regionId, List<PushIncrement> increments, AppMonitorEvent appMonitorEvent) {
        if (ArrayUtil.isEmpty(increments)) {
            Log.e(PUSH_TAG, "push increment list is empty" + " regId : " + regionId);
            return -1;
        } else {
            increments = new ArrayList<PushIncrement>(increments); // 复制后再排序，避免修改传入的列表
            Collections.sort(increments, INCREMENT_COMPARATOR);
        }

        return applyIncrements(flow, userId, regionId, increments, appMonitorEvent);
    }

    /**
     * Handles a sync response in this order: reject it if not initialized, record it, drop it if
     * the user changed, then on failure either fail the callback or schedule a retry. When a
     * region carries both an increment and a summary, the increment wins. Every region whose
     * version advanced goes into one report, and the callback is notified only after all regions
     * are applied. A response for another user returns without calling the callback.
     */
    private void handleRegionSyncResult(int code, long userId, RegionSyncRes.Data data, List<RegionInfo> localRegionInfos, ProtoCallback<RegionSyncRes.Data> callback) {
        if (!initialized) {
            // 切换用户的时候不同步
            if (callback != null) {
                callback.onFailed("sync failed", "同步失败请稍候重试");
            }
            return;
        }
        PushAppMonitor.recordSyncResponse(userId);
        if (!isCurrentUser(userId)) {
            return;
        }
        if (!data.result.success) {
            Log.e(PUSH_TAG, "sync region failed : " + data.result.errCode);
            // A retry is scheduled only for internal syncs. When a caller passed a callback, a
            // failed result is reported to it without a retry.
            if (callback != null) {
                callback.onFailed("sync failed", "同步失败请稍候重试");
                return;
            }
            scheduleRetry(userId, localRegionInfos);
            return;
        } else {
            // A successful response ends the backoff sequence, so the next failure starts again
            // from a short delay.
            retryCount = 0;
            lastDelay = 0;
        }
        List<RegionInfo> regionInfos = new ArrayList<RegionInfo>();
        if (data.regions != null) {
            for (RegionSyncResult r : data.regions) {
                if (r == null) {
                    MessageLog.logd("MESSAGE_REGION", "MESSAGE_REGION_NULL");
                    continue;
                }
                long maxVersion = -1;
                if (r.increment != null) {
                    MessageSourceTrack.trackSyncResult(r);
                    MessageLog.logd("MESSAGE_REGION", "MESSAGE_REGION_SYNCINCREMENT");
                    maxVersion = processIncrements("region", data.userId, r.regionInfo.regId, r.increment.increments, AppMonitorEvent.XMSG_MESSAGE_SYNC_ARRIVE_DELAY);
                } else if (r.summary != null) {
                    MessageLog.logd("MESSAGE_REGION", "MESSAGE_REGION_SYNCSUMMARY");
                    maxVersion = applyFullSync(userId, r);
                }
                if (maxVersion != -1) {
                    RegionInfo regionInfo = new RegionInfo();
                    regionInfo.regId = r.regionInfo.regId;
                    regionInfo.regVer = maxVersion;
                    regionInfos.add(regionInfo);
                }
            }
        } else {
            MessageLog.logd("MESSAGE_REGION", "MESSAGE_REGION_NULL");
        }

        if (!regionInfos.isEmpty()) {
            reportRegions(userId, regionInfos);
        }
        if (callback != null) {
            callback.onSuccess(code, data);
        }
    }

    /**
     * Sends the given region versions and routes the answer to `handleRegionSyncResult`, which
     * receives the same list so a retry can resend it. On a transport failure, a caller's callback
     * gets the error. Without a callback, `syncOrRetry` may schedule a backoff retry with the same
     * list.
     */
    private void requestRegionSync(final long userId, final List<RegionInfo> regionInfos, final ProtoCallback<RegionSyncRes.Data> callback) {
        final RegionSyncReq request = new RegionSyncReq();
        request.regionInfos = regionInfos;
        request.isNotMixed = true;
        MessageLog.logd("MESSAGE_REGION", "MESSAGE_REGION_SYNC");

        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new ProtoCallback<RegionSyncRes.Data>() {
            @Override
            public void onSuccess(int code, final RegionSyncRes.Data data) {
                handleRegionSyncResult(code, userId, data, regionInfos, callback);
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                Log.e(PUSH_TAG, "sync region failed : " + errCode);
                if (callback != null) {
                    callback.onFailed(errCode, errMsg);
                    return;
                }
                syncOrRetry(userId, regionInfos, null);
            }
        });
    }

    /**
     * Handles peer-to-peer data, which never changes region versions. Type 1 posts the peer's read
     * version for a session. Types 2 and 3 post events only when `PSession` reports the session as
     * currently in use. Any other type is ignored, and all events go to the main thread bus.
     */
    private void handleP2pData(P2pData p2pData) {
        if (p2pData != null) {
            switch (p2pData.dataType) {
                case 1:
                    if (p2pData.sessionData != null && p2pData.sessionData.peerReadVersionInfo != null) {
                        FWEvent.postWithType(this, FWEventActionKey.FWAction_On_PeerReadState_Update, ThreadBus.Main,
                                new Object[]{Long.valueOf(p2pData.sessionData.peerReadVersionInfo.sessionId),
                                Long.valueOf(p2pData.sessionData.peerReadVersionInfo.messageVersion)});
                    }
                    break;
                case 2:
                    if (p2pData.sessionData != null && p2pData.sessionData.sessionInfo != null) {
                        if (XModuleCenter.moduleForProtocol(PSession.class).isInSession(p2pData.sessionData.sessionInfo.sessionId)) {
                            MessageLog.logd("MESSAGE_MSG", "MESSAGE_MSG_MARKWRITE", "sessionId:" + p2pData.sessionData.sessionInfo.sessionId);
                            FWEvent.postWithType(this, FWEventActionKey.FWAction_P2P_PeerPutting, ThreadBus.Main,
                                    new Object[]{Long.valueOf(p2pData.sessionData.sessionInfo.sessionId)});
                        }
                    }
                    break;
                case 3:
                    if (p2pData.sessionData != null && p2pData.sessionData.sessionInfo != null) {
                        if (XModuleCenter.moduleForProtocol(PSession.class).isInSession(p2pData.sessionData.sessionInfo.sessionId)) {
                            MessageLog.logd("MESSAGE_MSG", "MESSAGE_MSG_MARKTAG", "sessionId:" + p2pData.sessionData.sessionInfo.sessionId);
                            FWEvent.postWithType(this, FWEventActionKey.FWAction_P2P_UpdateMessageTag, ThreadBus.Main,
                                    new Object[]{Long.valueOf(p2pData.sessionData.sessionInfo.sessionId), p2pData.sessionData.messageTag});
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks the user again because a queued push may belong to a user who is no longer logged in.
     * Each region is applied on its own, and the regions that advanced are reported together.
     */
    private void handleQueuedPush(Push push) {
        if (isCurrentUser(push.userId) == false) {
            return;
        }
        List<RegionInfo> regionInfos = new ArrayList<RegionInfo>();
        for (PushRegion r : push.pushs) {
            long maxVersion = processIncrements("accs", push.userId, r.regId, r.increments, AppMonitorEvent.XMSG_MESSAGE_ACCS_ARRIVE_DELAY);
            if (maxVersion != -1) {
                RegionInfo regionInfo = new RegionInfo();
                regionInfo.regId = r.regId;
                regionInfo.regVer = maxVersion;
                regionInfos.add(regionInfo);
            }
        }

        if (!regionInfos.isEmpty()) {
            reportRegions(push.userId, regionInfos);
        }
    }

    /**
     * Applies a single operation carried inside an increment; unknown content types are ignored.
     * Type 1 builds a `RichRtcInfo` by copying the RTC beans property by property and adding the
     * sender and the current login, then passes it to `FishRtcManager`. Types 5 and 4 post session
     * flags and group member status, and type 4 also stores that status in
     * `PSessionMessageNotice`. Type 3 asks for a header refresh on the working thread.
     */
    private void handlePushOperation(PushOperation pushOperation) {
        if (pushOperation == null || pushOperation.operation == null || pushOperation.operation.content == null) {
            return;
        }
        MessageLog.logd("MESSAGE_MSGRECEIVE", "MESSAGE_MSGRECEIVE_OPERATION", "contentType:" + pushOperation.operation.content.contentType);
        switch (pushOperation.operation.content.contentType) {
            case 1:
                if (pushOperation.operation.content.rtc != null && pushOperation.operation.sender.userId != null) {
                    final RichRtcInfo richRtcInfo = new RichRtcInfo();
                    Long me = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserIdByLong();
                    UserInfo fakeVirtuserInfo = pushOperation.operation.sessionInfo.ownerInfo;
                    UserInfo toVirtuserInfo = pushOperation.operation.sessionInfo.userInfo;
                    long to = 0;
                    // The peer is whichever side of the session is not the logged-in user: the
                    // session's user when we own it, otherwise the owner.
                    if (me.equals(fakeVirtuserInfo.userId)) {
                        to = toVirtuserInfo.userId;
                    } else {
                        to = fakeVirtuserInfo.userId;
                    }
                    richRtcInfo.contentRtc = new OperationContentRtc();
                    richRtcInfo.contentRtc.rtcInfo = new RtcInfo();
                    BeanUtils.copyProperties(pushOperation.operation.content.rtc, richRtcInfo.contentRtc);
                    BeanUtils.copyProperties(pushOperation.operation.content.rtc.rtcInfo, richRtcInfo.contentRtc.rtcInfo);

                    richRtcInfo.senderId = pushOperation.operation.sender.userId;
                    richRtcInfo.sessionId = "" + pushOperation.sessionId;
                    richRtcInfo.senderNick = pushOperation.operation.sender.nick;
                    richRtcInfo.selfId = me;
                    richRtcInfo.selfNick = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getNick();
                    FishRtcManager.getInstance().handleRtcInfo(richRtcInfo);
                }
                break;
            case 5:
                if (pushOperation.operation.content.session != null) {
                    FWEvent.postWithType(this, FWEventActionKey.FWAction_Session_UpdateFlagsType, ThreadBus.Main,
                            new Object[]{pushOperation.sessionId, Integer.valueOf(pushOperation.operation.content.session.memberFlags)});
                }
                break;
            case 4:
                if (pushOperation.operation.content.group != null) {
                    PSessionMessageNotice.info(pushOperation.sessionId).setState(pushOperation.operation.content.group.memberStatus);
                    FWEvent.postWithType(this, FWEventActionKey.FWAction_PondGroup_MemberStatus, ThreadBus.Main,
                            new Object[]{pushOperation.sessionId, Integer.valueOf(pushOperation.operation.content.group.memberStatus)});
                }
                break;
            case 3:
                FWEvent.postWithType(this, FWEventActionKey.FWAction_Message_UpdateHeader, ThreadBus.Working,
                        new Object[]{pushOperation.sessionId});
                break;
        }
    }

    /**
     * A null or 0 on either side counts as "not current". This makes every push and sync result be
     * ignored while no one is logged in.
     */
    private boolean isCurrentUser(Long userId) {
        Long currentId = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserIdByLong();
        if (userId == null || currentId == null || userId == 0 || currentId == 0) {
            return false;
        }
        if (userId.equals(currentId)) {
            return true;
        }
        return false;
    }

    /**
     * Takes a snapshot of all known region versions for a full sync. With an empty map, the result
     * is an empty list.
     */
    private List<RegionInfo> buildRegionInfos() {
        List<RegionInfo> regionInfos = new ArrayList<RegionInfo>();
        for (Map.Entry<Integer, Long> entry : regionVersions.entrySet()) {
            RegionInfo regionInfo = new RegionInfo();
            regionInfo.regId = entry.getKey();
            regionInfo.regVer = entry.getValue();
            regionInfos.add(regionInfo);
        }
        return regionInfos;
    }

    /**
     * Skips increments already applied, then applies the rest while each version is exactly one
     * more than the last. The method returns the new version, or -1 when nothing advanced. A gap
     * stops the loop, but the versions before it stay applied.
     */
    private long applyIncrements(String flow, long userId, int regionId, List<PushIncrement> increments, AppMonitorEvent appMonitorEvent) {
        long localVersion = loadRegionVersion(regionId);
        final LongSparseArray<List<PushMessage>> pushMessageMap = new LongSparseArray<List<PushMessage>>(increments.size());
        long   	           version = -1;
        boolean        needRetry = false;
        long           firstVersion = increments.get(0).regVer;
        long           lastVersion = localVersion;
        int            size = increments.size();

        LongSparseArray<Boolean> pushSessions = new LongSparseArray<Boolean>();
        List<PushMessage>        tagMessages = new ArrayList<PushMessage>();

        // The start index skips versions the client already has. For example, with local version
        // 10 and increments 8 to 13, it starts at index 3, which is version 11. With local version
        // 10 and a first increment of 12, it starts at 0, and 12 is not 11, so this is a gap.
        for (int i = Math.max(0, (int) (localVersion - firstVersion + 1)); i < size; i++) {
            PushIncrement increment = increments.get(i);
            if (increment.regVer != 1 + lastVersion) {
                needRetry = true;
                PushAppMonitor.recordVersionGap(flow, regionId, increment.regVer - lastVersion, lastVersion, increment.regVer);
                break;
            }

            lastVersion = increment.regVer;

            if (increment.pushMessage != null) {
                List<PushMessage> messages = pushMessageMap.get(increment.pushMessage.sessionId);
                if (messages == null) {
                    messages = new ArrayList<PushMessage>();
                    pushMessageMap.put(increment.pushMessage.sessionId, messages);
                }
                messages.add(increment.pushMessage);

                // Marks each session true when its latest message in this batch has `tag` <= 0; a
                // later message overwrites an earlier mark. Only messages with `tag` <= 0 are
                // counted in the arrive-delay metric.
                pushSessions.put(increment.pushMessage.sessionId, increment.tag > 0 ? false : true);
                if (increment.tag <= 0) {
                    tagMessages.add(increment.pushMessage);
                }
            }

            // Operations run inline, in version order, interleaved with message collection.
            handlePushOperation(increment.pushOperation);
        }

        if (lastVersion > localVersion) {

            saveRegionVersion(regionId, lastVersion);
            version = lastVersion;
        }

        // Messages are posted before any gap sync is requested, so the listeners see the versions
        // that were applied.
        if (pushMessageMap.size() != 0) {
            FWEvent.post(this, FWEventActionKey.FWAction_On_Push_Message, pushMessageMap, pushSessions);
        }
        // Asks the server to sync this one region from the last contiguous version. A null
        // callback lets a failure fall into the backoff retry.
        if (needRetry) {
            final RegionInfo req = new RegionInfo();
            req.regId = regionId;
            req.regVer = lastVersion;
            requestRegionSync(userId, Arrays.asList(req), null);
        }

        if (!tagMessages.isEmpty()) {
            PushAppMonitor.recordArriveDelay(appMonitorEvent, tagMessages);
        }

        return version;
    }

    /**
     * Does nothing while offline. Each delay is the previous base plus 500 ms plus 0 to 1900 ms of
     * jitter, capped at 10 s. For example, a first draw of 5 gives 0 + 500 + 500 = 1000 ms; once
     * the cap is reached, the base drops to 0 so later delays start small again.
     */
    private void scheduleRetry(final long userId, final List<RegionInfo> regionInfos) {
    	if(! Utils.isNetworkConnected(XModuleCenter.getApplication())) {
    		return;
    	}
    	
        if (retryCount > MAX_SYNC_RETRIES) {
            retryCount = 0;
            return;
        }

        long delay = Math.min(MAX_DELAY_MS, (lastDelay + (DEFAULT_DELAY_MS / 4)) + 100 * new Random().nextInt(20));
        retryCount++;
        lastDelay = delay >= MAX_DELAY_MS ? 0 : delay;

        ThreadBus.postDelayed2(ThreadBus.Net, new Runnable() {
            @Override
            public void run() {
                requestRegionSync(userId, regionInfos, null);
            }
        }, delay);

        PushAppMonitor.recordSyncRetry(userId);
    }

    /**
     * Used after a transport failure. It retries only while initialized, for the current user and
     * when there is no callback; with a callback it adds nothing, because `requestRegionSync` has
     * already reported the error.
     */
    private void syncOrRetry(final long userId, final List<RegionInfo> regionInfos, final ProtoCallback<RegionSyncRes.Data> callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onFailed("sync failed", "同步失败请稍候重试");
            }
            return;
        }

        if (isCurrentUser(userId) == false) {
            return;
        }
        if (callback != null) {
            return;
        }
        scheduleRetry(userId, regionInfos);
    }

    /**
     * Acknowledges applied versions to the server. It does not wait for the answer, and a failure
     * is only logged, not retried.
     */
    private void reportRegions(final long userId, final List<RegionInfo> infos) {
        final RegionReportReq request = new RegionReportReq();
        request.userId = userId;
        request.regionInfos = infos;

        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new ProtoCallback() {
            @Override
            public void onSuccess(int code, Object data) {
            }

            @Override
            public void onFailed(String errCode, String errMsg) {
                Log.e(PUSH_TAG, "region report failed : " + errCode);
            }
        });
    }

    /**
     * An unknown region reads as version 0, so its first increment must be version 1 to be
     * applied.
     */
    private long loadRegionVersion(int regionId) {
        Long version = regionVersions.get(regionId);
        return version == null ? 0 : version;
    }

    /**
     * Updates the in-memory map first and then the persistent store that `onSessionDbChanged`
     * reloads from.
     */
    private void saveRegionVersion(int regionId, long version) {
        regionVersions.put(regionId, version);
        PRegionInfo.save(regionId, version);
        MessageLog.logd("MESSAGE_REGION", "MESSAGE_REGION_UPDATEREGIONINFO", "regId:" + regionId + ",version:" + version);
    }

    /**
     * Creates the shared collections and registers the annotated event handlers. Pushes are queued
     * until the session database event sets `initialized`.
     */
    @ModuleInit(phase = "common")
    public void init(Application application) {
        regionVersions = new ConcurrentHashMap<Integer, Long>();
        pendingPushes = new ConcurrentLinkedQueue<Push>();
        initialized = false;
        FWEvent.register(this);
    }

    /**
     * Resyncs every region when the push connection comes up. Before the database loads, it skips
     * this because `onSessionDbChanged` syncs by itself.
     */
    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_Accs_Connected)
    public void onAccsConnected(EventIntent event) {
        if (!initialized) {
            MessageLog.logd("MESSAGE_REGION", "REGION_CANT_RECEIVE");
            return;
        }
        syncAll(null);
    }

    /**
     * Filters by user even before initialization, so only current-user pushes are queued. Once
     * initialized, it replays the queue in arrival order before the new push, so earlier versions
     * are applied first. `trackPush` may return a different `Push`, which replaces the local one.
     */
    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_Push_Arrived)
    public void onPushArrived(EventIntent event) {
        Push push = event.getFirst(Push.class);
        if (isCurrentUser(push.userId) == false) {
            return;
        }
        if (!initialized) {
            MessageLog.logd("MESSAGE_ACCS", "MESSAGE_ACCS_SYNCTS");
            pendingPushes.add(push);
            return;
        }

        if (pendingPushes.isEmpty() == false) {
            MessageLog.logd("MESSAGE_ACCS", "MESSAGE_ACCS_TSANALYSIS");
            for (Iterator<Push> it = pendingPushes.iterator(); it.hasNext();) {
                Push p = it.next();
                handleQueuedPush(p);
                it.remove();
            }
        }
        MessageLog.logd("MESSAGE_ACCS", "MESSAGE_ACCS_NEWANALYSIS");
        push = MessageSourceTrack.trackPush(push);
        handleQueuedPush(push);
    }

    /**
     * Unlike region pushes, peer-to-peer data that arrives before initialization is dropped, not
     * queued.
     */
    @FWEventAnnotation(name = FWEventActionKey.FWAction_On_Push_P2P_Arrived)
    public void onPushP2PArrived(EventIntent event) {
        P2pPush push = event.getFirst(P2pPush.class);
        if (isCurrentUser(push.userId) == false || !initialized) {
            return;
        }
        handleP2pData(push.p2pData);
    }

    /**
     * Replaces the in-memory versions with the stored ones for the newly loaded database, then
     * allows processing and starts a full sync on the network thread.
     */
    @FWEventAnnotation(name = FWEventActionKey.FWAction_Session_Db_Changed)
    public void onSessionDbChanged(EventIntent intent) {
        List<PRegionInfo> infos = PRegionInfo.loadAll();

        regionVersions.clear();
        for (PRegionInfo info : infos) {
            regionVersions.put(info.regionId, info.version);
        }

        initialized = true;
        ThreadBus.post2(ThreadBus.Net, new Runnable() {
            @Override
            public void run() {
                // 重新触发获取
                syncAll(null);
            }
        });
    }

    /**
     * Clears the flag before the user's database switches. Until the next `onSessionDbChanged`,
     * pushes are queued, peer-to-peer data is dropped and sync results are rejected.
     */
    @FWEventAnnotation(priority = Integer.MAX_VALUE - 1, name = FWEventActionKey.FWAction_User_Db_Change_Before)
    public void onUserDbChangeBefore(EventIntent intent) {
        // 切换用户后同步之前不接收推送
        initialized = false;
    }

    /**
     * Public entry point for a full sync of every known region. With no logged-in user, it fails
     * the callback and sends nothing.
     */
    @Override
    public void syncAll(ProtoCallback<RegionSyncRes.Data> callback) {

        Long userId = XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserIdByLong();

        if (userId == null || 0 == userId) {
            MessageLog.logd("MESSAGE_REGION", "REGION_BADID");
            if (callback != null) {
                callback.onFailed("sync failed", "同步失败请稍候重试");
            }
            return;
        }
		requestRegionSync(userId, buildRegionInfos(), callback);
    }
}
