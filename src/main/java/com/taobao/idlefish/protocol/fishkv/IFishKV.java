package com.taobao.idlefish.protocol.fishkv;

/**
 * A key-value store got from {@link PKV}; objects are kept as JSON.
 */
public interface IFishKV {

    String getString(String key, String defValue);

    void putString(String key, String value);

    long getLong(String key, long defValue);

    void putLong(String key, long value);

    <T> T getObject(String key, Class<T> type);

    <T> T getObject(String key, Class<T> type, T defValue);

    void putObject(String key, Object value);
}
