package com.taobao.idlefish.protocol.remoteconfig;

/**
 * fetchValue listener that is told the group and key it was fetched for, and whether the value
 * reads as JSON (null when there is no value).
 */
public abstract class ConfigFetchListener implements OnValueFetched {

    public abstract void onConfigFetched(String ns, String key, Boolean json, String value);

    public static Boolean isJson(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        return v.startsWith("{") || v.startsWith("[");
    }

    @Override
    public void onFetched(String value) {
        onConfigFetched(null, null, isJson(value), value);
    }

    @Override
    public void onFetchFailed(Object object) {
        onConfigFetched(null, null, null, null);
    }
}
