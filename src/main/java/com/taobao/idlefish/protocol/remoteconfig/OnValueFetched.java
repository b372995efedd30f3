/*
 * Callback for a config fetch: a string value, or a failure object.
 */
package com.taobao.idlefish.protocol.remoteconfig;

public interface OnValueFetched {
    void onFetched(String value);
    void onFetchFailed(Object object);
}
