/*
 * Describes one monitoring point, identified by module and monitor point, with its dimension and
 * measure schemas kept both as objects and as JSON strings for the stored columns. Constructors
 * fill both forms, and the getters rebuild a missing object from its JSON on first use and cache
 * it. The same instance can be reused through fill and clean. Equality and hashing use only extra,
 * module and monitorPoint, so lists and maps treat metrics sharing those three values as one
 * entry.
 */
package com.alibaba.appmonitor.model;

import android.text.TextUtils;

import com.alibaba.analytics.core.db.Entity;
import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.Ingore;
import com.alibaba.analytics.core.db.annotation.TableName;
import com.alibaba.appmonitor.pool.Reusable;
import com.alibaba.appmonitor.sample.AMSamplingMgr;
import com.alibaba.fastjson.JSON;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.List;
import java.util.UUID;

/**
 * Only fields marked with Column map to columns of stat_register_temp; the others live in memory
 * only.
 */
@TableName("stat_register_temp")
public class Metric extends Entity implements Reusable {

    @Ingore
    private static final String SEPARATOR = "$";

    @Column("dimensions")
    private String dimensionsJson;

    @Column("measures")
    private String measuresJson;

    @Column("module")
    private String module;

    @Column("monitor_point")
    private String monitorPoint;

    @Column("is_commit_detail")
    private boolean commitDetail;

    @Ingore
    private DimensionSet dimensionSet;

    @Ingore
    private MeasureSet measureSet;

    @Ingore
    private String extra;

    @Ingore
    private String transactionId;

    @Deprecated
    public Metric() {

    }

    /**
     * dimensionSet may be null, which leaves dimensionsJson null; measureSet is serialized in
     * every case.
     */
    public Metric(String module, String monitorPoint, MeasureSet measureSet, DimensionSet dimensionSet,
                  boolean commitDetail) {
        this.module = module;
        this.monitorPoint = monitorPoint;
        this.dimensionSet = dimensionSet;
        this.measureSet = measureSet;
        this.extra = null;
        this.commitDetail = commitDetail;
        if (dimensionSet != null) {
            this.dimensionsJson = JSON.toJSONString(dimensionSet);
        }
        this.measuresJson = JSON.toJSONString(measureSet);
    }

    @Deprecated
    protected Metric(String module, String monitorPoint, String measureSetString, String dimensionSetString,
                     boolean commitDetail) {
        this.module = module;
        this.monitorPoint = monitorPoint;
        // Parses both strings into objects and also keeps the raw strings unchanged as the JSON
        // column values.
        this.dimensionSet = JSON.parseObject(dimensionSetString, DimensionSet.class);
        this.measureSet = JSON.parseObject(measureSetString, MeasureSet.class);
        this.extra = null;
        this.commitDetail = commitDetail;
        this.dimensionsJson = dimensionSetString;
        this.measuresJson = measureSetString;
    }

    @Deprecated
    private Measure findMeasure(String name, List<Measure> measures) {
        Measure ret = null;
        if (measures != null) {
            int size = measures.size();
            Measure item;
            String itemName;
            for (int i = 0; i < size; i++) {
                item = measures.get(i);
                itemName = item.name;
                if (TextUtils.equals(name, itemName)) {
                    ret = item;
                    break;
                }
            }
        }
        return ret;
    }

    public DimensionSet getDimensionSet() {
        // Parses only when no object is cached and the JSON is non-empty, so a metric with neither
        // form returns null.
        if (dimensionSet == null && !TextUtils.isEmpty(dimensionsJson)) {
            dimensionSet = JSON.parseObject(dimensionsJson, DimensionSet.class);
        }
        return dimensionSet;
    }

    public MeasureSet getMeasureSet() {
        if (measureSet == null && !TextUtils.isEmpty(measuresJson)) {
            measureSet = JSON.parseObject(measuresJson, MeasureSet.class);
        }
        return measureSet;
    }

    /**
     * A null schema counts as passing, and the measure check runs only if the dimension check
     * passed; it reads the fields directly, so a schema held only as JSON is checked only after
     * its getter has parsed it.
     */
    public boolean isValid(DimensionValueSet dimensionValueSet, MeasureValueSet measureValueSet) {
        boolean valid = true;
        if (dimensionSet != null) {
            valid = dimensionSet.valid(dimensionValueSet);
        }
        if (measureSet != null && valid) {
            valid = measureSet.valid(measureValueSet);
        }
        return valid;
    }

    public String getMonitorPoint() {
        return monitorPoint;
    }

    public boolean shouldCommit() {
        synchronized (this) {
            // True when detail commit was requested at construction, otherwise the sampling
            // manager decides for this module and monitor point.
            return commitDetail || AMSamplingMgr.getInstance().isDetailSampled(module, monitorPoint);
        }
    }

    public void resetTransactionId() {
        transactionId = null;
    }

    @Override
    public void clean() {
        // Resets every field, including the cached transaction id, so a reused instance keeps
        // nothing from its last use.
        module = null;
        monitorPoint = null;
        extra = null;
        commitDetail = false;
        dimensionSet = null;
        measureSet = null;
        dimensionsJson = null;
        measuresJson = null;
        transactionId = null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        Metric castObj = (Metric) obj;

        if (extra == null) {
            if (castObj.extra != null) {
                return false;
            }
        } else if (!extra.equals(castObj.extra)) {
            return false;
        }

        if (module == null) {
            if (castObj.module != null) {
                return false;
            }
        } else if (!module.equals(castObj.module)) {
            return false;
        }

        if (monitorPoint == null) {
            if (castObj.monitorPoint != null) {
                return false;
            }
        } else if (!monitorPoint.equals(castObj.monitorPoint)) {
            return false;
        }

        return true;
    }

    @Override
    public void fill(Object... args) {
        module = (String) args[0];
        monitorPoint = (String) args[1];
        if (args.length > 2) {
            extra = (String) args[2];
        }
    }

    public String getModule() {
        return module;
    }

    public String getTransactionId() {
        synchronized (this) {
            // Built once as "<uuid>$module$monitorPoint", for example "<uuid>$net$req", and
            // returned unchanged until resetTransactionId or clean sets it back to null.
            if (transactionId == null) {
                transactionId = UUID.randomUUID().toString() + SEPARATOR + module
                        + SEPARATOR + monitorPoint;
            }
            return transactionId;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals; with all three null the result is 31*(31*(31*1)) =
        // 29791.
        int result = 1;
        int prime = 31;
        result = prime * result + (extra == null ? 0 : extra.hashCode());
        result = prime * result + (module == null ? 0 : module.hashCode());
        result = prime * result + (monitorPoint == null ? 0 : monitorPoint.hashCode());
        return result;
    }

}
