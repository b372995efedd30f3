/*
 * Row type of the user_info table, read and written through sDao with userId as its key column.
 */
package com.taobao.idlefish.storage.datacenter.bean;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * A user's profile, in the app database.
 */
public class PUserInfo {
    public static final JEncryptedTableDao<PUserInfo> sDao = new JEncryptedTableDao<>(PUserInfo.class, "user_info", "userId");

    /**
     * Named as the key column in sDao, so renaming this field means changing that string too.
     */
    public long userId;
    public String nick;
    public String avatar;
}
