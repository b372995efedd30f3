// Stand-in for the AppMonitor SDK's TempEventMgr: metrics registered in an earlier run are kept
// in the "stat_register_temp" table; getMetric reads one back.
package com.alibaba.appmonitor.offline;

import com.alibaba.analytics.core.Variables;
import com.alibaba.analytics.core.db.DbMgr;
import com.alibaba.appmonitor.model.Metric;

import java.util.List;

public class TempEventMgr {
    private static final TempEventMgr instance = new TempEventMgr();

    public static TempEventMgr getInstance() {
        return instance;
    }

    /** Keeps the metric for later runs. */
    public void saveMetric(Metric metric) {
        DbMgr db = Variables.getInstance().getDbMgr();
        if (db != null && getMetric(metric.getModule(), metric.getMonitorPoint()) == null) {
            db.save(metric);
        }
    }

    /** The stored metric of module/monitorPoint, or null (also before the SDK has a context). */
    public Metric getMetric(String module, String monitorPoint) {
        DbMgr db = Variables.getInstance().getDbMgr();
        if (db == null) {
            return null;
        }
        List<Metric> found = db.find(Metric.class, "module=? AND monitor_point=?",
                new String[] {module, monitorPoint}, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }
}
