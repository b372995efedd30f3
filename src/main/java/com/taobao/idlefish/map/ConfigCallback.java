/*
 * Callback for reading the division cache config: onSuccess carries the config, and onFailure
 * carries a code and a description.
 */
package com.taobao.idlefish.map;

import com.taobao.idlefish.protocol.lbs.PLbs.DivisionCacheConfig;

/**
 * 省市区缓存配置的读取结果
 */
public interface ConfigCallback {

    void onSuccess(DivisionCacheConfig config);

    void onFailure(int code, String desc);
}
