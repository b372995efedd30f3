// Stand-in for the analytics SDK's UTBaseConfMgr: keeps the online config groups (stored as
// UTDBConfigEntity rows) and hands each group to the UTOrangeConfBiz that owns it.
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.core.Variables;
import com.alibaba.analytics.core.db.DbMgr;
import com.alibaba.analytics.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class UTBaseConfMgr {
    private final List<UTOrangeConfBiz> confBizs = new ArrayList<UTOrangeConfBiz>();
    protected final Map<String, Map<String, String>> groupConfigs = new HashMap<String, Map<String, String>>();
    private volatile String configStatus;

    public abstract void requestOnlineConfig();

    public synchronized void addOrangeConfBiz(UTOrangeConfBiz biz) {
        confBizs.add(biz);
    }

    /** Stores the entities (a gc-marked one removes its group). */
    public synchronized void saveEntities(List<UTDBConfigEntity> entities) {
        DbMgr db = Variables.getInstance().getDbMgr();
        for (UTDBConfigEntity e : entities) {
            if (db != null) {
                for (UTDBConfigEntity old : db.find(UTDBConfigEntity.class, "groupname=?",
                        new String[] {e.getGroupName()}, null, 0)) {
                    db.delete(old);
                }
            }
            if (e.isGcMarked()) {
                groupConfigs.remove(e.getGroupName());
            } else {
                groupConfigs.put(e.getGroupName(), StringUtils.convertStringToMap(e.getContent()));
                if (db != null) {
                    db.save(e);
                }
            }
        }
    }

    /** Loads the stored groups. */
    protected synchronized void init() {
        DbMgr db = Variables.getInstance().getDbMgr();
        if (db == null) {
            return;
        }
        for (UTDBConfigEntity e : db.find(UTDBConfigEntity.class, null, null, null, 0)) {
            groupConfigs.put(e.getGroupName(), StringUtils.convertStringToMap(e.getContent()));
        }
    }

    /** Gives every owned group that has a config to its UTOrangeConfBiz. */
    protected void applyConfigs() {
        List<UTOrangeConfBiz> bizs;
        synchronized (this) {
            bizs = new ArrayList<UTOrangeConfBiz>(confBizs);
        }
        for (UTOrangeConfBiz biz : bizs) {
            for (String group : biz.getConfigGroups()) {
                Map<String, String> config;
                synchronized (this) {
                    config = groupConfigs.get(group);
                }
                if (config != null) {
                    biz.applyConfig(group, config);
                    biz.onConfigUpdate(group);
                }
            }
        }
    }

    protected void updateConfigStatus(String status) {
        configStatus = status;
    }

    public String getConfigStatus() {
        return configStatus;
    }
}
