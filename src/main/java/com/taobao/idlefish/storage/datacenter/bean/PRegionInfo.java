/*
 * Records a version per region id through static helpers that fetch the user database from Dbs on
 * every call. When that database is not open, save does nothing and loadAll returns an empty list.
 */
package com.taobao.idlefish.storage.datacenter.bean;

import com.taobao.idlefish.orm.db.encrypted.JEncryptedDB;
import com.taobao.idlefish.orm.db.encrypted.JEncryptedTableDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The last applied version of a push region, in the user database.
 */
public class PRegionInfo {
    public static final JEncryptedTableDao<PRegionInfo> sDao = new JEncryptedTableDao<>(PRegionInfo.class, "region_info", "regionId");

    public int regionId;
    public long version;

    public static void save(int regionId, long version) {
        JEncryptedDB db = Dbs.userDb();
        if (db != null) {
            PRegionInfo info = new PRegionInfo();
            info.regionId = regionId;
            info.version = version;
            sDao.save(db, info);
        }
    }

    public static List<PRegionInfo> loadAll() {
        JEncryptedDB db = Dbs.userDb();
        // A new empty list rather than null, so callers can iterate the result without a null
        // check.
        return db == null ? new ArrayList<PRegionInfo>() : sDao.loadAll(db);
    }
}
