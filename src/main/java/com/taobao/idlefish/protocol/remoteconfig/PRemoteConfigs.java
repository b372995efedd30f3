/*
 * Protocol for remote configuration. Values are read by key, optionally within a group, with a
 * caller default, or fetched through an OnValueFetched callback. Two abstract adapters turn that
 * callback into simpler forms, and both ignore failures because their onFetchFailed bodies are
 * empty. Listeners can be registered for changes, and init, enterBackground and enterForeground
 * carry the app lifecycle in.
 */
package com.taobao.idlefish.protocol.remoteconfig;

import android.app.Application;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

public interface PRemoteConfigs extends Protocol {
    void fetchValue(String key, Object object, OnValueFetched callback);

    void fetchValue(String key, String group, Object object, OnValueFetched callback);

    int getValue(String key, int defaultValue);
    int getValue(String key, String group, int defaultValue);
    long getValue(String key, long defaultValue);
    long getValue(String key, String group, long defaultValue);
    boolean getValue(String key, boolean defaultValue);
    boolean getValue(String key, String group, boolean defaultValue);
    String getValue(String key, String defaultValue);
    String getValue(String key, String group, String defaultValue);
    <T> T getValueObject(String objectKey, Class<T> clazz);
    <T> T getValueObject(String objectKey, String group, Class<T> clazz);
    String getDefaultGroup();
    Map<String, String> getValues(String group);
    boolean isOrangeConfigInit();
    void init(Application application);
    void enterBackground();
    void enterForeground();
    void registerConfigChangedListener(RemoteConfigChangedListener configChangedListener);
    void unregisterConfigChangedListener(RemoteConfigChangedListener configChangedListener);
    String getAllValuesDesc();

    /**
     * A fetched value handed on as the caller's type; the key is not known to fetchValue, so it is null.
     */
    abstract class RemoteConfigCallback<T> implements OnValueFetched {
        public abstract void onRemoteConfigReady(String key, T value);

        @Override
        @SuppressWarnings("unchecked")
        public void onFetched(String value) {
            // The cast is unchecked and erased, so a T other than String fails with
            // ClassCastException only where the subclass uses the value. The key passed on is
            // null.
            onRemoteConfigReady(null, (T) value);
        }

        @Override
        public void onFetchFailed(Object object) {
        }
    }

    /**
     * Told when a fetch has finished; changed is true when a value came back.
     */
    abstract class RequestCallback implements OnValueFetched {
        public abstract void onSuccess(boolean changed);

        @Override
        public void onFetched(String value) {
            // A null value reports false, and any non-null string, even an empty one, reports
            // true.
            onSuccess(value != null);
        }

        @Override
        public void onFetchFailed(Object object) {
        }
    }
}
