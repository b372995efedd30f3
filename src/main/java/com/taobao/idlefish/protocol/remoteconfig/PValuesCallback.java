package com.taobao.idlefish.protocol.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * fetchValue listener that gets the fetched value as a one-entry map, key to value; a fetch that
 * finds no value tells it nothing.
 */
public abstract class PValuesCallback extends ConfigFetchListener {

    public abstract void onValueChanged(Map<String, Object> values);

    @Override
    public void onConfigFetched(String ns, String key, Boolean json, String value) {
        if (value == null) {
            return;
        }
        Map<String, Object> values = new HashMap<>();
        values.put(key, value);
        onValueChanged(values);
    }

    @Override
    public void onFetchFailed(Object object) {
    }
}
