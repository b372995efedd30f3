package com.taobao.idlefish.storage.datacenter.bean.guide;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * Guide data by key, in the app database.
 */
public class DefaultDataContainerImpl {
    public static final JEncryptedTableDao<DefaultDataContainerImpl> sDao = new JEncryptedTableDao<>(DefaultDataContainerImpl.class, "guide_data", "key");

    public String key;
    public String value;
}
