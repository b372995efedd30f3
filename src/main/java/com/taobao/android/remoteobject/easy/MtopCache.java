/*
 * Runs an API request synchronously, parses its data into the caller's class, hands the result to
 * a listener and, unless the cache config says no, stores it under the API name. A later
 * takePreloaded call with the same API name removes that entry and returns it only while it is
 * younger than the given age, so each preload is consumed at most once. The map is a
 * ConcurrentHashMap shared across threads; the logging helpers only write to the debug log.
 */
package com.taobao.android.remoteobject.easy;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.taobao.android.remoteobject.datamange.DataSourceResponse;
import com.taobao.fleamarket.home.dx.home.container.repo.ContentDataSource;
import com.taobao.idlefish.protocol.net.ApiResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.Mtop;

/**
 * 接口数据的预加载：启动时先请求，结果按接口名缓存，页面打开时直接使用
 */
public class MtopCache {

    /**
     * One preloaded result with the wall-clock time, in milliseconds, at which it was stored; the
     * expiry check uses that time.
     */
    private static class Entry {
        final Object response;
        final long time;

        Entry(Object response, long time) {
            this.response = response;
            this.time = time;
        }
    }

    private static final Map<String, Entry> sPreloaded = new ConcurrentHashMap<>();

    public static void preloadLog(String tag, String api, String msg) {
        Log.d(tag, api + " " + msg);
    }

    public static void preloadLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void preloadMonitor(String tag, String api, long cost) {
        Log.d(tag, api + " prerender cost=" + cost);
    }

    /** 同步请求并解析为clazz；成功的结果按接口名缓存（cacheConfig允许时） */
    public static <T> void preload(String tag, Mtop mtop, MtopRequest request, ReqContextConfig config, Class<T> clazz,
                                   PreloadListener<T> listener, ContentDataSource.HomeMtopCacheConfigCallback cacheConfig,
                                   String from) {
        String api = request.getApiName();
        MtopResponse response;
        try {
            // Any exception from building or sending becomes a failure with code PRELOAD_ERROR,
            // and nothing is cached.
            response = mtop.build(request, config.ttid).syncRequest();
        } catch (Throwable e) {
            listener.onFailure(null, new ApiResponse(api, "PRELOAD_ERROR", e.getMessage(), null));
            return;
        }
        // A null response or an unsuccessful API result is reported with whatever code and message
        // exist; both are null when the response itself is null.
        if (response == null || !response.isApiSuccess()) {
            listener.onFailure(null, new ApiResponse(api, response == null ? null : response.getRetCode(),
                    response == null ? null : response.getRetMsg(), null));
            return;
        }
        // Missing data is parsed from an empty JSON object, so clazz gets an instance with default
        // fields rather than null.
        String data = response.getDataJsonObject() == null ? "{}" : response.getDataJsonObject().toString();
        T parsed = JSON.parseObject(data, clazz);
        DataSourceResponse<T> result = new DataSourceResponse<>(parsed, false);
        // A null cacheConfig allows caching; a second preload of the same api replaces the earlier
        // entry and its time.
        if (cacheConfig == null || cacheConfig.useCache()) {
            sPreloaded.put(api, new Entry(result, System.currentTimeMillis()));
        }
        preloadLog(tag, api, "preloaded from " + from);
        // preRender runs before onSuccess, both on the calling thread, and the listener is given a
        // null page callback.
        listener.preRender(result);
        listener.onSuccess(null, result);
    }

    /** 取未过期的预加载结果，取出后不再保留 */
    @SuppressWarnings("unchecked")
    public static <T> DataSourceResponse<T> takePreloaded(String api, long expireMillis) {
        // The entry is removed before the age check, so an expired entry is dropped too. Example:
        // stored at 1000, read at 301500 with 300000 expiry gives 300500 > 300000, so null.
        Entry entry = sPreloaded.remove(api);
        if (entry == null || System.currentTimeMillis() - entry.time > expireMillis) {
            return null;
        }
        // Unchecked cast: the caller must ask with the same type the api was preloaded as.
        return (DataSourceResponse<T>) entry.response;
    }
}
