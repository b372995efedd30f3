package com.taobao.idlefish.storage.fishkv.storage;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * Key-value rows of the device, in the app database.
 */
public class DeviceKVTable {
    public static final JEncryptedTableDao<DeviceKVTable> sDao = new JEncryptedTableDao<>(DeviceKVTable.class, "device_kv", "key");

    public String key;
    public String value;
}
