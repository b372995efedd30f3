/*
 * Keeps an int state per session id. info loads the stored row, or makes one with state 0 when
 * none is stored or the database is closed. setState changes the field and saves the row at once.
 */
package com.taobao.idlefish.storage.datacenter.bean;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedDB;
import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * A session's member state (e.g. of a group member), in the user database.
 */
public class PSessionMessageNotice {
    public static final JEncryptedTableDao<PSessionMessageNotice> sDao = new JEncryptedTableDao<>(PSessionMessageNotice.class, "session_message_notice", "sessionId");

    public long sessionId;
    public int state;

    public static PSessionMessageNotice info(long sessionId) {
        JEncryptedDB db = Dbs.userDb();
        PSessionMessageNotice notice = db == null ? null : sDao.load(db, sessionId);
        if (notice == null) {
            notice = new PSessionMessageNotice();
            notice.sessionId = sessionId;
        }
        return notice;
    }

    /**
     * The field changes in memory even when the user database is closed and nothing is saved.
     */
    public void setState(int state) {
        this.state = state;
        JEncryptedDB db = Dbs.userDb();
        if (db != null) {
            sDao.save(db, this);
        }
    }
}
