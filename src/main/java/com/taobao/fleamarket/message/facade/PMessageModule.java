package com.taobao.fleamarket.message.facade;

import com.alibaba.idlefish.msgproto.api.message.MessageSyncReq;
import com.alibaba.idlefish.msgproto.api.message.MessageSyncRes;
import com.alibaba.idlefish.msgproto.api.message.MessageTopnRes;
import com.alibaba.idlefish.msgproto.domain.p2p.P2pData;
import com.taobao.fleamarket.message.messagecenter.XMessageContainer;
import com.taobao.idlefish.protocol.Protocol;
import com.taobao.idlefish.protocol.push.ProtoCallback;
import com.taobao.idlefish.storage.datacenter.bean.PMessage;

/**
 * Looked up through XModuleCenter; XAudioModule gets per-session containers from it.
 */
public interface PMessageModule extends Protocol {
    /**
     * 按会话id获得一个消息容器管理者。
     */
    public XMessageContainer getMessageContainer(long sid);

    /**
     * Sends a new message; resendMessage is the path for messages that failed before.
     */
    public void sendMessage(PMessage message);

    /**
     * 重发失败/未发成功的消息。
     */
    public void resendMessage(PMessage message);

    /**
     * Sync driven by a request the caller builds; the result arrives through the callback.
     */
    public void syncSessionMessageList(MessageSyncReq req, ProtoCallback<MessageSyncRes.Data> callback);

    /**
     * 获得最新的消息列表。
     *
     * @param sid  会话id
     */

    public void syncTopnMessageList(long sid, ProtoCallback<MessageTopnRes.Data> callback);

    /**
     * Same as the overload above, but the caller gives the count.
     */
    public void syncTopnMessageList(long sid, int count, ProtoCallback<MessageTopnRes.Data> callback);

    public void syncHistoryMessageByVersion(long sid, ProtoCallback<MessageSyncRes.Data> callback);

    /**
     * Takes an explicit end version, unlike syncHistoryMessageByVersion.
     */
    public void syncHistoryMessageByEndVersion(long sid, long endVersion, ProtoCallback<MessageSyncRes.Data> callback);

    /**
     * 按时间区间查询．
     *
     * @param sid
     *            会话id
     */
    public void syncHistoryMessageByTimeStamp(long sid,ProtoCallback<MessageSyncRes.Data> callback);

    /**
     * Keyed by a version, not a session id; it also returns a long.
     */
    public long syncHistoryMessageByPage(long currentVersion,ProtoCallback<MessageSyncRes.Data> callback);
    /**
     * 向点对点寻址的发送peerData
     *
     * @param userId
     *            对方用户
     * @param sid
     *            会话id
     */
    public void sendP2PPeerData(long userId, long sid, P2pData p2pData);
    /**
     * 标记消息已读／播放
     */
    public void markMessageRead(long sid, long currentVersion, int critique, long destVersion);
    /**
     * 删除消息
     */
    public void deleteMessageLocal(final PMessage message);

    /**
     * 判断本地数据库是否有该会话的历史数据
     */
    public boolean loadHistoryFromDb(long sid);

    /**
     * another api for markMessageRead
     */
    void markMessageRead(PMessage message);

}
