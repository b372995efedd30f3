/*
 * Receives the outcome of a preload (success, failure or expiry), each with the page callback
 * waiting at that moment, plus a hook that runs before the page gets the data.
 */
package com.taobao.android.remoteobject.easy;

import com.taobao.android.remoteobject.datamange.DataSourceResponse;
import com.taobao.idlefish.protocol.net.ApiResponse;

/**
 * 预加载的结果；callback 是预加载完成时已在等待这份数据的页面回调（没有时为null）
 */
public interface PreloadListener<T> {

    void onSuccess(RespCallback<T> callback, DataSourceResponse<T> response);

    void onFailure(RespCallback<T> callback, ApiResponse errorResponse);

    /** 缓存的数据已过期 */
    void onExpire(RespCallback<T> callback, ApiResponse cacheResp);

    /** 在交给页面之前预渲染 */
    void preRender(DataSourceResponse<T> response);
}
