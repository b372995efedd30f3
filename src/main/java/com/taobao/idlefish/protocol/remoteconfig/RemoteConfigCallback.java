package com.taobao.idlefish.protocol.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * fetchValue listener that takes the fetched config as a key to value map.
 */
public class RemoteConfigCallback extends ConfigFetchListener {

    public void onConfigsFetched(Map<String, String> configs) {
    }

    @Override
    public void onConfigFetched(String ns, String key, Boolean json, String value) {
        if (value == null) {
            return;
        }
        Map<String, String> configs = new HashMap<>();
        configs.put(key, value);
        onConfigsFetched(configs);
    }
}
