/*
 * A plain row bean with no logic of its own; the static DAO, built from this class, "item_info"
 * and the field name "itemId", does all storage.
 */
package com.taobao.idlefish.storage.datacenter.bean;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * An item, in the app database.
 */
public class PItemInfo {
    public static final JEncryptedTableDao<PItemInfo> sDao = new JEncryptedTableDao<>(PItemInfo.class, "item_info", "itemId");

    public long itemId;
    public String title;
    public String picUrl;
}
