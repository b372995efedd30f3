package com.taobao.idlefish.storage.datacenter.bean;

import com.alibaba.idlefish.msgproto.domain.message.MessageContent;
import com.taobao.idlefish.orm.db.encrypted.JEncryptedDB;
import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * A chat message as stored in the user database, keyed by a local id so that a message being sent
 * is stored before the server gives it its id and version.
 */
public class PMessage {
    public static final JEncryptedTableDao<PMessage> sDao = new JEncryptedTableDao<>(PMessage.class, "message", "localId");

    public static final int READ_STATE_UNREAD = 256;
    public static final int READ_STATE_READ = 512;
    public static final int SEND_STATE_SENDING = 0;
    public static final int SEND_STATE_SUCCESS = 1;
    public static final int SEND_STATE_FAILED = 2;

    public long localId;
    public long messageId;
    /** session id */
    public long sid;
    /** sender's user id */
    public long uid;
    public long version;
    public long timeStamp;
    public int readState = READ_STATE_UNREAD;
    public int playState;
    public int sendState = SEND_STATE_SUCCESS;
    public MessageContent messageContent;

    /**
     * Sets the named field; {@link #save} stores it.
     */
    public void setValue(String field, Object value) {
        try {
            PMessage.class.getField(field).set(this, value);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("no field " + field + " in PMessage", e);
        }
    }

    public void save() {
        JEncryptedDB db = Dbs.userDb();
        if (db != null) {
            sDao.save(db, this);
        }
    }

    @Override
    public String toString() {
        return "PMessage{sid=" + sid + ", localId=" + localId + ", messageId=" + messageId + ", version=" + version + "}";
    }
}
