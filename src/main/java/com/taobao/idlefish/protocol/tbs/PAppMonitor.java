/*
 * Declares the monitoring calls that report alarms as success or failure of a monitor point,
 * statistics built from dimensions and measures, timed spans and counters. Several calls come in
 * two forms. One form takes module and point strings directly. The other takes an AppMonitorEvent,
 * whose module, point and optional error code and message fields carry the same identity.
 */
package com.taobao.idlefish.protocol.tbs;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

/**
 * 封装 聚石塔性能监控
 */
public interface PAppMonitor extends Protocol {

    /**
     * Used as the inner key of the registration maps, so each measure or dimension name can hold a
     * default, a max and a min entry.
     */
    enum ValueType {
        DEFAULT_VALUE,
        MAX_VALUE,
        MIN_VALUE
    }

    void alarmCommitFail(String module, String point, String driCode, String errorMessage, String monitorPoint);

    void alarmCommitFail(AppMonitorEvent appMonitorEvent, String monitorPoint);

    void alarmCommitSuccess(String module, String point, String monitorPoint);

    void alarmCommitSuccess(AppMonitorEvent appMonitorEvent, String monitorPoint);

    void statCommit(AppMonitorEvent appMonitorEvent, double value);

    void statCommit(AppMonitorEvent appMonitorEvent, Map<String, String> dimensionValue, double value);

    void statCommit(AppMonitorEvent appMonitorEvent, Map<String, String> dimensionValue, Map<String, Double> measureValue);

    /**
     * measureSet maps each measure name to its values keyed by ValueType. The overloads that add
     * dimensionSet or isCommitDetail extend this same shape.
     */
    void statRegister(AppMonitorEvent appMonitorEvent,
                      Map<String, Map<ValueType, Double>> measureSet);

    void statRegister(AppMonitorEvent appMonitorEvent,
                      Map<String, Map<ValueType, Double>> measureSet,
                      Map<String, Map<ValueType, String>> dimensionSet);

    void statRegister(AppMonitorEvent appMonitorEvent,
                      Map<String, Map<ValueType, Double>> measureSet, boolean isCommitDetail);

    void statRegister(AppMonitorEvent appMonitorEvent,
                      Map<String, Map<ValueType, Double>> measureSet,
                      Map<String, Map<ValueType, String>> dimensionSet,
                      boolean isCommitDetail);

    /**
     * Paired by name with statEnd; both take the same module, point and monitorPoint strings.
     */
    void statBegin(String module, String point, String monitorPoint);

    void statEnd(String module, String point, String monitorPoint);

    void counterCommit(String module, String point, double value);

    void counterCommit(String module, String point, String monitorPoint, double value);

    void counterCommit(AppMonitorEvent appMonitorEvent, double value);

    void counterCommit(AppMonitorEvent appMonitorEvent, String fieldSuffix, double value);
}
