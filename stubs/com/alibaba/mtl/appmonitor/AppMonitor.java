// Stand-in for the AppMonitor SDK's entry (com.alibaba.mtl.appmonitor.AppMonitor): alarms, counters and
// stats. The monitor server can't be had: register() puts the metric into MetricRepo, counters add to
// CountEvents, stats are checked against their metric, and every commit is recorded in order (getCommits()).
package com.alibaba.mtl.appmonitor;

import android.util.Log;

import com.alibaba.appmonitor.event.CountEvent;
import com.alibaba.appmonitor.event.EventType;
import com.alibaba.appmonitor.model.Metric;
import com.alibaba.appmonitor.model.MetricRepo;
import com.alibaba.appmonitor.model.MetricValueSet;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValue;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps every alarm, counter and stat commit in process memory, where the real SDK batches and
 * uploads them to its server; here nothing leaves the app, and no sampling setting drops a commit
 * before it is recorded.
 */
public class AppMonitor {
    private static final String TAG = "AppMonitor";

    private static volatile boolean logEnabled = false;

    private static final List<Commit> commits = new ArrayList<Commit>();

    private static final MetricValueSet counters = new MetricValueSet();

    /** One recorded commit. */
    public static class Commit {
        public final EventType type;
        public final String module;
        public final String monitorPoint;
        public final String arg;
        public final boolean success;
        public final String errorCode;
        public final String errorMsg;
        public final double value;
        public final Map<String, String> dimensions;
        public final Map<String, Double> measures;

        Commit(EventType type, String module, String monitorPoint, String arg, boolean success, String errorCode,
               String errorMsg, double value, Map<String, String> dimensions, Map<String, Double> measures) {
            this.type = type;
            this.module = module;
            this.monitorPoint = monitorPoint;
            this.arg = arg;
            this.success = success;
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
            this.value = value;
            this.dimensions = dimensions;
            this.measures = measures;
        }
    }

    private static void record(Commit commit) {
        synchronized (commits) {
            commits.add(commit);
        }
        if (logEnabled) {
            Log.d(TAG, commit.type + " " + commit.module + "/" + commit.monitorPoint + " " + commit.arg);
        }
    }

    /** Every commit so far, oldest first. */
    public static List<Commit> getCommits() {
        synchronized (commits) {
            return new ArrayList<Commit>(commits);
        }
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    public static void register(String module, String monitorPoint, MeasureSet measures) {
        register(module, monitorPoint, measures, null, false);
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
        register(module, monitorPoint, measures, dimensions, false);
    }

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions,
                                boolean isCommitDetail) {
        if (module == null || monitorPoint == null || measures == null) {
            return;
        }
        MetricRepo.getInstance().put(new Metric(module, monitorPoint, measures, dimensions, isCommitDetail));
    }

    public static class Alarm {
        public static void commitSuccess(String module, String monitorPoint) {
            commitSuccess(module, monitorPoint, null);
        }

        public static void commitSuccess(String module, String monitorPoint, String arg) {
            record(new Commit(EventType.ALARM, module, monitorPoint, arg, true, null, null, 0, null, null));
        }

        public static void commitFail(String module, String monitorPoint, String errorCode, String errorMsg) {
            commitFail(module, monitorPoint, null, errorCode, errorMsg);
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode,
                                      String errorMsg) {
            record(new Commit(EventType.ALARM, module, monitorPoint, arg, false, errorCode, errorMsg, 0, null, null));
        }
    }

    public static class Counter {
        public static void commit(String module, String monitorPoint, double value) {
            commit(module, monitorPoint, null, value);
        }

        public static void commit(String module, String monitorPoint, String arg, double value) {
            CountEvent event = (CountEvent) counters.obtainEvent(EventType.COUNTER.getEventId(), module,
                monitorPoint, arg, CountEvent.class);
            if (event != null) {
                event.addValue(value, null);
            }
            record(new Commit(EventType.COUNTER, module, monitorPoint, arg, true, null, null, value, null, null));
        }

        /** The counter kept for module / point / arg, or null. */
        public static CountEvent get(String module, String monitorPoint, String arg) {
            for (Object item : counters.getEvents()) {
                CountEvent event = (CountEvent) item;
                if (eq(event.module, module) && eq(event.monitorPoint, monitorPoint) && eq(event.argument, arg)) {
                    return event;
                }
            }
            return null;
        }

        private static boolean eq(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    public static class Stat {
        private static final Map<String, Long> begins = new HashMap<String, Long>();

        /** Starts timing a measure; end() commits the milliseconds since. */
        public static void begin(String module, String monitorPoint, String measureName) {
            synchronized (begins) {
                begins.put(module + "$" + monitorPoint + "$" + measureName, System.currentTimeMillis());
            }
        }

        public static void end(String module, String monitorPoint, String measureName) {
            Long begin;
            synchronized (begins) {
                begin = begins.remove(module + "$" + monitorPoint + "$" + measureName);
            }
            if (begin != null) {
                MeasureValueSet measures = MeasureValueSet.create();
                measures.setValue(measureName, (double) (System.currentTimeMillis() - begin));
                commit(module, monitorPoint, null, measures);
            }
        }

        public static void commit(String module, String monitorPoint, double value) {
            commit(module, monitorPoint, (DimensionValueSet) null, value);
        }

        /** The value goes to the metric's first measure; a metric not registered, or without measures, is left. */
        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions, double value) {
            Metric metric = MetricRepo.getInstance().find(module, monitorPoint);
            if (metric == null || metric.getMeasureSet() == null || metric.getMeasureSet().getMeasures().isEmpty()) {
                return;
            }
            MeasureValueSet measures = MeasureValueSet.create();
            measures.setValue(metric.getMeasureSet().getMeasures().get(0).name, value);
            commit(module, monitorPoint, dimensions, measures);
        }

        /** Recorded only for a registered metric whose dimension and measure checks pass. */
        public static void commit(String module, String monitorPoint, DimensionValueSet dimensions,
                                  MeasureValueSet measures) {
            Metric metric = MetricRepo.getInstance().find(module, monitorPoint);
            if (metric == null) {
                return;
            }
            if (dimensions == null) {
                dimensions = DimensionValueSet.create();
            }
            metric.getDimensionSet();
            metric.getMeasureSet();
            if (!metric.isValid(dimensions, measures)) {
                return;
            }
            Map<String, String> dimensionValues = new LinkedHashMap<String, String>(dimensions.getMap());
            Map<String, Double> measureValues = new LinkedHashMap<String, Double>();
            if (measures != null) {
                for (Map.Entry<String, MeasureValue> entry : measures.getMap().entrySet()) {
                    measureValues.put(entry.getKey(), entry.getValue().getValue());
                }
            }
            record(new Commit(EventType.STAT, module, monitorPoint, null, true, null, null, 0, dimensionValues,
                measureValues));
        }
    }
}
