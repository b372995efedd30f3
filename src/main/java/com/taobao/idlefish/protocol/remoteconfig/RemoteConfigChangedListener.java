/*
 * Callback told the key of a remote config value that changed.
 */
package com.taobao.idlefish.protocol.remoteconfig;

public interface RemoteConfigChangedListener {
    void onChange(String key);
}
