/*
 * Turns a server SessionInfo into a locally stored session row. info(long) loads the row by id or
 * makes a blank one, and info(SessionInfo) fills that row from the server object and saves it.
 * Both still return an object, unsaved, while the user database is closed.
 */
package com.taobao.idlefish.storage.datacenter.bean;

import com.alibaba.idlefish.msgproto.domain.session.SessionInfo;
import com.taobao.idlefish.orm.db.encrypted.JEncryptedDB;
import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * A chat session as stored in the user database.
 */
public class PSessionInfo {
    public static final JEncryptedTableDao<PSessionInfo> sDao = new JEncryptedTableDao<>(PSessionInfo.class, "session_info", "sessionId");

    public long sessionId;
    public String sessionType;
    public Long ownerId;
    public Long peerUserId;
    public String peerNick;

    /**
     * The stored session, or a new one with just its id.
     */
    public static PSessionInfo info(long sessionId) {
        JEncryptedDB db = Dbs.userDb();
        // A closed database and a missing row both lead to the fresh object below, so this method
        // never returns null.
        PSessionInfo info = db == null ? null : sDao.load(db, sessionId);
        if (info == null) {
            info = new PSessionInfo();
            info.sessionId = sessionId;
        }
        return info;
    }

    /**
     * Takes in what the server says of a session and stores it.
     */
    public static PSessionInfo info(SessionInfo session) {
        // Starting from the stored row means that fields the server object leaves out keep their
        // saved values.
        PSessionInfo info = info(session.sessionId);
        info.sessionType = session.sessionType;
        // A null owner or peer part leaves the matching fields as they were, so a partial server
        // object does not wipe them.
        if (session.ownerInfo != null) {
            info.ownerId = session.ownerInfo.userId;
        }
        if (session.userInfo != null) {
            info.peerUserId = session.userInfo.userId;
            info.peerNick = session.userInfo.nick;
        }
        JEncryptedDB db = Dbs.userDb();
        if (db != null) {
            sDao.save(db, info);
        }
        return info;
    }

    @Override
    public String toString() {
        return "PSessionInfo{sessionId=" + sessionId + ", sessionType=" + sessionType + "}";
    }
}
