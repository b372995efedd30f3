package com.taobao.idlefish.storage.datacenter.bean;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

/**
 * A page's stored data, in the app database.
 */
public class PPageInfo {
    public static final JEncryptedTableDao<PPageInfo> sDao = new JEncryptedTableDao<>(PPageInfo.class, "page_info", "pageId");

    public String pageId;
    public String data;
}
