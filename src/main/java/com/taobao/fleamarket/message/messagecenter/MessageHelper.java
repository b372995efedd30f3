package com.taobao.fleamarket.message.messagecenter;

import com.alibaba.idlefish.msgproto.domain.message.Message;
import com.taobao.idlefish.orm.db.encrypted.JEncryptedDB;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.storage.datacenter.PDataCenter;
import com.taobao.idlefish.storage.datacenter.bean.PMessage;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers of the message containers: the store of messages and the set of sessions on screen,
 * whose cached messages stay when the others are cleared.
 */
public class MessageHelper {
    private static final Set<Long> openSessions = new HashSet<>();
    private static final Set<Long> cachedSessions = new HashSet<>();

    /**
     * The index of the message with this server id, or -1.
     */
    public static int indexOfMessage(List<PMessage> messages, long messageId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).messageId == messageId) {
                return i;
            }
        }
        return -1;
    }

    public static synchronized void enterSession(long sessionId) {
        openSessions.add(sessionId);
        cachedSessions.add(sessionId);
    }

    public static synchronized void leaveSession(long sessionId) {
        openSessions.remove(sessionId);
    }

    /**
     * Forgets the sessions that are not on screen; their containers then keep only their newest
     * messages.
     */
    public static synchronized void clearUnusedCache() {
        cachedSessions.retainAll(openSessions);
    }

    public static synchronized void clearAllCache() {
        openSessions.clear();
        cachedSessions.clear();
    }

    static synchronized boolean isCached(long sessionId) {
        return cachedSessions.contains(sessionId);
    }

    /**
     * Fills what the server left out: a message without time stamp gets the time it arrived.
     */
    public static void prepareMessages(List<? extends Message> messages) {
        if (messages == null) {
            return;
        }
        long now = PMessageBuilder.currentTimeStamp();
        for (Message message : messages) {
            if (message.timeStamp == 0) {
                message.timeStamp = now;
            }
        }
    }

    public static void deleteSessionMessages(long sessionId) {
        JEncryptedDB db = userDb();
        if (db != null) {
            PMessage.sDao.delete(db, "sid = ?", new String[]{String.valueOf(sessionId)});
        }
    }

    /**
     * Up to count stored messages of the session older than the given version (all when 0), oldest
     * first.
     */
    static List<PMessage> loadMessages(long sessionId, long beforeVersion, int count) {
        JEncryptedDB db = userDb();
        List<PMessage> loaded = new ArrayList<>();
        if (db == null) {
            return loaded;
        }
        List<PMessage> newestFirst = beforeVersion > 0
                ? PMessage.sDao.query(db, "sid = ? AND version < ?", new String[]{String.valueOf(sessionId), String.valueOf(beforeVersion)}, "version DESC, localId DESC")
                : PMessage.sDao.query(db, "sid = ?", new String[]{String.valueOf(sessionId)}, "version DESC, localId DESC");
        for (int i = Math.min(count, newestFirst.size()) - 1; i >= 0; i--) {
            loaded.add(newestFirst.get(i));
        }
        return loaded;
    }

    static void deleteMessage(PMessage message) {
        JEncryptedDB db = userDb();
        if (db != null) {
            PMessage.sDao.delete(db, "localId = ?", new String[]{String.valueOf(message.localId)});
        }
    }

    /**
     * The logged-in user's id, or null.
     */
    public static Long currentUserId() {
        return XModuleCenter.moduleForProtocol(PLogin.class).getLoginInfo().getUserIdByLong();
    }

    private static JEncryptedDB userDb() {
        return XModuleCenter.moduleForProtocol(PDataCenter.class).userDb();
    }
}
