package com.taobao.idlefish.storage.datacenter.bean;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * A page target's stored data, in the app database.
 */
public class PPageTargetInfo {
    public static final JEncryptedTableDao<PPageTargetInfo> sDao = new JEncryptedTableDao<>(PPageTargetInfo.class, "page_target_info", "targetId");

    public String targetId;
    public String pageId;
    public String data;
}
