// Stand-in for the AppMonitor SDK's TempEvent: an event kept in the database until its metric is
// registered (module, monitor point, dimension key, transaction id, commit time).
package com.alibaba.appmonitor.offline;

import com.alibaba.analytics.core.db.Entity;
import com.alibaba.analytics.core.db.annotation.Column;

public class TempEvent extends Entity {
    @Column("module")
    public String module;

    @Column("monitor_point")
    public String monitorPoint;

    @Column("dimension_key")
    public String dimensionKey;

    @Column("transaction_id")
    public String transactionId;

    @Column("commit_time")
    public long commitTime;

    public TempEvent() {
    }

    public TempEvent(String module, String monitorPoint, String dimensionKey, String transactionId) {
        this.module = module;
        this.monitorPoint = monitorPoint;
        this.dimensionKey = dimensionKey;
        this.transactionId = transactionId;
        this.commitTime = System.currentTimeMillis() / 1000;
    }
}
