/*
 * Delivers a data request's outcome to a page: either the parsed response or an error response
 * describing the failure.
 */
package com.taobao.android.remoteobject.easy;

import com.taobao.android.remoteobject.datamange.DataSourceResponse;
import com.taobao.idlefish.protocol.net.ApiResponse;

/**
 * 页面取数据的回调
 */
public interface RespCallback<T> {

    void onSuccess(DataSourceResponse<T> response);

    void onFailure(ApiResponse errorResponse);
}
