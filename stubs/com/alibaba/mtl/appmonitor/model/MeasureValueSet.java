// Stand-in for the AppMonitor SDK's MeasureValueSet: pooled measure name -> MeasureValue map;
// merging adds the other set's values measure by measure.
package com.alibaba.mtl.appmonitor.model;

import com.alibaba.appmonitor.pool.BalancedPool;
import com.alibaba.appmonitor.pool.Reusable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pooled map from measure name to MeasureValue. merge() creates any missing entry and merges the
 * other set's value into it. clean() hands each held MeasureValue back to BalancedPool before
 * clearing, so those values should not be kept after the set itself is released.
 */
public class MeasureValueSet implements Reusable, IMerge<MeasureValueSet> {
    private Map<String, MeasureValue> map = new LinkedHashMap<String, MeasureValue>();

    @Deprecated
    public MeasureValueSet() {
    }

    public static MeasureValueSet create() {
        return BalancedPool.getInstance().poll(MeasureValueSet.class);
    }

    public static MeasureValueSet create(Map<String, Double> values) {
        MeasureValueSet set = create();
        if (values != null) {
            for (Map.Entry<String, Double> e : values.entrySet()) {
                if (e.getValue() != null) {
                    set.setValue(e.getKey(), e.getValue());
                }
            }
        }
        return set;
    }

    public MeasureValueSet setValue(String name, double value) {
        map.put(name, MeasureValue.create(value));
        return this;
    }

    public void setValue(String name, MeasureValue value) {
        map.put(name, value);
    }

    public MeasureValue getValue(String name) {
        return map.get(name);
    }

    public boolean containValue(String name) {
        return map.containsKey(name);
    }

    public Map<String, MeasureValue> getMap() {
        return map;
    }

    @Override
    public void merge(MeasureValueSet other) {
        if (other == null) {
            return;
        }
        for (Map.Entry<String, MeasureValue> e : other.map.entrySet()) {
            MeasureValue mine = map.get(e.getKey());
            if (mine == null) {
                mine = MeasureValue.create();
                map.put(e.getKey(), mine);
            }
            mine.merge(e.getValue());
        }
    }

    @Override
    public void clean() {
        for (MeasureValue v : map.values()) {
            BalancedPool.getInstance().offer(v);
        }
        map.clear();
    }

    @Override
    public void fill(Object... args) {
        if (map == null) {
            map = new LinkedHashMap<String, MeasureValue>();
        }
    }
}
