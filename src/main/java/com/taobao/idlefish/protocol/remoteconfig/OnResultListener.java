/*
 * Adapts OnValueFetched to one onResult; fromKey and key are always null here.
 */
package com.taobao.idlefish.protocol.remoteconfig;

/**
 * 取值结果：取到时newValue为值，失败时newValue为null、e为失败原因
 */
public abstract class OnResultListener implements OnValueFetched {

    public abstract void onResult(String fromKey, String key, String newValue, Exception e);

    @Override
    public void onFetched(String value) {
        onResult(null, null, value, null);
    }

    @Override
    public void onFetchFailed(Object object) {
        // A failure object that is not an Exception arrives as null, so e can be null on failure
        // too.
        onResult(null, null, null, object instanceof Exception ? (Exception) object : null);
    }
}
