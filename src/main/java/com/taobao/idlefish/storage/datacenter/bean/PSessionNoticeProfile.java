package com.taobao.idlefish.storage.datacenter.bean;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * A session's notice settings, in the user database.
 */
public class PSessionNoticeProfile {
    public static final JEncryptedTableDao<PSessionNoticeProfile> sDao = new JEncryptedTableDao<>(PSessionNoticeProfile.class, "session_notice_profile", "sessionId");

    public long sessionId;
    public boolean mute;
}
