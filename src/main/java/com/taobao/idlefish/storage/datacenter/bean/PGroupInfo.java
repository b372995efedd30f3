/*
 * A plain row bean with no logic of its own; the static DAO, built from this class, "group_info"
 * and the field name "groupId", does all storage.
 */
package com.taobao.idlefish.storage.datacenter.bean;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * A group chat, in the app database.
 */
public class PGroupInfo {
    public static final JEncryptedTableDao<PGroupInfo> sDao = new JEncryptedTableDao<>(PGroupInfo.class, "group_info", "groupId");

    public long groupId;
    public String name;
    public String logo;
}
