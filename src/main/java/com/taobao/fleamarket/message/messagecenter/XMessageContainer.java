package com.taobao.fleamarket.message.messagecenter;

import com.alibaba.idlefish.msgproto.domain.message.Message;
import com.taobao.idlefish.storage.datacenter.bean.PMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The messages of one session, oldest first: those the server sent, merged by server id, and those
 * being sent, which sort after the sent ones. Every change is stored.
 */
public class XMessageContainer {
    /**
     * Messages kept in memory for a session that is not on screen.
     */
    static final int TRIM_SIZE = 20;
    static final int PAGE_SIZE = 20;

    private static final Comparator<PMessage> ORDER = new Comparator<PMessage>() {
        @Override
        public int compare(PMessage a, PMessage b) {
            boolean aSent = a.sendState == PMessage.SEND_STATE_SUCCESS;
            boolean bSent = b.sendState == PMessage.SEND_STATE_SUCCESS;
            if (aSent != bSent) {
                return aSent ? -1 : 1;
            }
            if (a.version != b.version) {
                return a.version < b.version ? -1 : 1;
            }
            return a.localId < b.localId ? -1 : (a.localId == b.localId ? 0 : 1);
        }
    };

    public final long sessionId;
    public volatile List<PMessage> messageList = new CopyOnWriteArrayList<>();
    private boolean hasMoreHistory = true;

    public XMessageContainer(long sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized void combineWithServerMessageList(List<? extends Message> messages) {
        List<PMessage> merged = new ArrayList<>(messageList);
        for (Message message : messages) {
            PMessage pm = PMessageBuilder.fromServer(message);
            int index = MessageHelper.indexOfMessage(merged, pm.messageId);
            if (index >= 0) {
                PMessage old = merged.get(index);
                if (old.localId != pm.localId) {
                    MessageHelper.deleteMessage(old);
                }
                pm.readState = old.readState;
                pm.playState = old.playState;
                merged.set(index, pm);
            } else {
                merged.add(pm);
            }
            pm.save();
        }
        replace(merged);
    }

    public void handleIncrementPush(List<? extends Message> messages) {
        combineWithServerMessageList(messages);
    }

    /**
     * The server's full list replaces what the session had.
     */
    public synchronized void handleFullMessageList(List<Message> messages) {
        messageList.clear();
        if (messages != null) {
            combineWithServerMessageList(messages);
        }
    }

    /**
     * The peer has read up to this version: the user's own messages up to it are read.
     */
    public synchronized void handleMessagePeerReadState(long readVersion) {
        for (PMessage message : messageList) {
            if (message.sendState == PMessage.SEND_STATE_SUCCESS && message.version <= readVersion
                    && message.readState != PMessage.READ_STATE_READ && isMine(message)) {
                message.readState = PMessage.READ_STATE_READ;
                message.save();
            }
        }
    }

    public synchronized void handleMessageReadState(PMessage message) {
        int index = messageList.indexOf(message);
        if (index < 0) {
            index = MessageHelper.indexOfMessage(messageList, message.messageId);
        }
        if (index >= 0) {
            PMessage target = messageList.get(index);
            target.readState = PMessage.READ_STATE_READ;
            target.save();
        }
    }

    public synchronized void handleMessageDeleteLocal(Long userId, PMessage message) {
        messageList.remove(message);
        MessageHelper.deleteMessage(message);
    }

    /**
     * A message being sent joins the list.
     */
    public synchronized void addSendingMessage(PMessage message) {
        if (!messageList.contains(message)) {
            List<PMessage> merged = new ArrayList<>(messageList);
            merged.add(message);
            replace(merged);
        }
    }

    /**
     * A sent message takes its place among the server's messages.
     */
    public synchronized void onMessageSent(PMessage message) {
        replace(new ArrayList<>(messageList));
    }

    /**
     * Loads the page of stored messages before the oldest in memory; false when there was none.
     */
    public synchronized boolean loadHistoryFromDb() {
        PMessage first = getFirstSuccessMessage();
        List<PMessage> older = MessageHelper.loadMessages(sessionId, first == null ? 0 : first.version, PAGE_SIZE);
        if (first == null) {
            older.removeAll(messageList);
        }
        if (older.isEmpty()) {
            return false;
        }
        List<PMessage> merged = new ArrayList<>(older);
        for (PMessage message : messageList) {
            if (MessageHelper.indexOfMessage(older, message.messageId) < 0 || message.sendState != PMessage.SEND_STATE_SUCCESS) {
                merged.add(message);
            }
        }
        replace(merged);
        return true;
    }

    public PMessage getFirstSuccessMessage() {
        for (PMessage message : messageList) {
            if (message.sendState == PMessage.SEND_STATE_SUCCESS) {
                return message;
            }
        }
        return null;
    }

    public int indexOf(PMessage message) {
        return messageList.indexOf(message);
    }

    public void setHasMoreHistory(boolean hasMoreHistory) {
        this.hasMoreHistory = hasMoreHistory;
    }

    public boolean hasMoreHistory() {
        return hasMoreHistory;
    }

    /**
     * On entering the session: the newest page from the store.
     */
    public synchronized void resetLocal() {
        MessageHelper.enterSession(sessionId);
        messageList.clear();
        hasMoreHistory = true;
        loadHistoryFromDb();
    }

    /**
     * Keeps only the newest messages of a session that is no longer on screen.
     */
    public synchronized void trim() {
        if (!MessageHelper.isCached(sessionId) && messageList.size() > TRIM_SIZE) {
            replace(new ArrayList<>(messageList.subList(messageList.size() - TRIM_SIZE, messageList.size())));
        }
    }

    public synchronized void reset() {
        messageList.clear();
        hasMoreHistory = true;
    }

    private void replace(List<PMessage> messages) {
        Collections.sort(messages, ORDER);
        messageList = new CopyOnWriteArrayList<>(messages);
    }

    private static boolean isMine(PMessage message) {
        Long me = MessageHelper.currentUserId();
        return me != null && me == message.uid;
    }
}
