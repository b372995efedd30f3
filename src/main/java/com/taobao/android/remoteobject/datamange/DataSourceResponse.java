/*
 * Pairs a request's parsed result with a flag telling whether it came from cache rather than the
 * network.
 */
package com.taobao.android.remoteobject.datamange;

/**
 * 一次数据请求的结果：数据及是否来自缓存
 */
public class DataSourceResponse<T> {
    public T data;
    public boolean fromCache;

    public DataSourceResponse(T data, boolean fromCache) {
        this.data = data;
        this.fromCache = fromCache;
    }
}
