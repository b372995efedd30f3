/*
 * A plain row bean with no logic of its own; the static DAO, built from this class, "pond_info"
 * and the field name "pondId", does all storage.
 */
package com.taobao.idlefish.storage.datacenter.bean;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * A fish pond, in the app database.
 */
public class PPondInfo {
    public static final JEncryptedTableDao<PPondInfo> sDao = new JEncryptedTableDao<>(PPondInfo.class, "pond_info", "pondId");

    public long pondId;
    public String title;
    public String logo;
}
