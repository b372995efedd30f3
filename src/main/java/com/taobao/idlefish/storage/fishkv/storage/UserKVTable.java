package com.taobao.idlefish.storage.fishkv.storage;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * Key-value rows of the user, in the user database.
 */
public class UserKVTable {
    public static final JEncryptedTableDao<UserKVTable> sDao = new JEncryptedTableDao<>(UserKVTable.class, "user_kv", "key");

    public String key;
    public String value;
}
