// Stand-in for the AppMonitor SDK's DimensionValueSet: pooled dimension name -> value map.
package com.alibaba.mtl.appmonitor.model;

import com.alibaba.appmonitor.pool.BalancedPool;
import com.alibaba.appmonitor.pool.Reusable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pooled dimension name-to-value map: create() takes an instance from BalancedPool, clean()
 * empties it for reuse, and fill() copies a Map passed as its first argument. setValue stores a
 * null value as the text "null".
 */
public class DimensionValueSet implements Reusable {
    protected Map<String, String> map;

    @Deprecated
    public DimensionValueSet() {
        map = new LinkedHashMap<String, String>();
    }

    public static DimensionValueSet create() {
        return BalancedPool.getInstance().poll(DimensionValueSet.class);
    }

    public static DimensionValueSet fromStringMap(Map<String, String> values) {
        DimensionValueSet set = create();
        if (values != null) {
            set.setMap(values);
        }
        return set;
    }

    public DimensionValueSet setValue(String name, String value) {
        map.put(name, value == null ? "null" : value);
        return this;
    }

    public String getValue(String name) {
        return map.get(name);
    }

    public boolean containValue(String name) {
        return map.containsKey(name);
    }

    public void setMap(Map<String, String> values) {
        for (Map.Entry<String, String> e : values.entrySet()) {
            setValue(e.getKey(), e.getValue());
        }
    }

    public Map<String, String> getMap() {
        return map;
    }

    @Override
    public void clean() {
        map.clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fill(Object... args) {
        if (map == null) {
            map = new LinkedHashMap<String, String>();
        }
        if (args != null && args.length > 0 && args[0] instanceof Map) {
            setMap((Map<String, String>) args[0]);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DimensionValueSet && map.equals(((DimensionValueSet) o).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
