// Stand-in for fastjson's com.alibaba.fastjson.JSONObject (fastjson can't be had; see com.alibaba.fastjson.JSON):
// a Map of JSON values with fastjson's casting getters.
package com.alibaba.fastjson;

import com.alibaba.fastjson.util.TypeUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A Map that hands its Map calls to the map it holds, plus getters that cast or bind the value
 * under a key.
 */
public class JSONObject extends JSON implements Map<String, Object>, Cloneable, Serializable {
    private final Map<String, Object> map;

    /**
     * fastjson's no-argument JSONObject uses a HashMap, so there the key order is not kept.
     */
    public JSONObject() {
        // insertion order is kept, so what is read is written back in the same order
        map = new LinkedHashMap<>();
    }

    public JSONObject(Map<String, Object> map) {
        // A null map gives an empty HashMap here, whereas fastjson throws
        // IllegalArgumentException.
        this.map = map == null ? new HashMap<String, Object>() : map;
    }

    public JSONObject getJSONObject(String key) {
        return TypeUtils.castToJSONObject(map.get(key));
    }

    public JSONArray getJSONArray(String key) {
        return TypeUtils.castToJSONArray(map.get(key));
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return TypeUtilsBridge.cast(map.get(key), clazz);
    }

    public <T> T getObject(String key, Type type) {
        return TypeUtilsBridge.cast(map.get(key), type);
    }

    public <T> T toJavaObject(Class<T> clazz) {
        return TypeUtilsBridge.cast(this, clazz);
    }

    public String getString(String key) {
        return TypeUtils.castToString(map.get(key));
    }

    public Boolean getBoolean(String key) {
        return TypeUtils.castToBoolean(map.get(key));
    }

    public Integer getInteger(String key) {
        return TypeUtils.castToInt(map.get(key));
    }

    public Long getLong(String key) {
        return TypeUtils.castToLong(map.get(key));
    }

    public Double getDouble(String key) {
        return TypeUtils.castToDouble(map.get(key));
    }

    public Float getFloat(String key) {
        return TypeUtils.castToFloat(map.get(key));
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        return map.get(key);
    }

    @Override
    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return map.remove(key);
    }

    @Override
    public void putAll(Map<? extends String, ?> m) {
        map.putAll(m);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public Set<String> keySet() {
        return map.keySet();
    }

    @Override
    public Collection<Object> values() {
        return map.values();
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return map.entrySet();
    }

    @Override
    public Object clone() {
        return new JSONObject(new LinkedHashMap<>(map));
    }

    @Override
    public boolean equals(Object obj) {
        return map.equals(obj instanceof JSONObject ? ((JSONObject) obj).map : obj);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }
}
