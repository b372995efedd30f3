/*
 * Holds two alias-keyed registries of route interrupters and hands out filtered snapshots of them.
 * Pre interrupters run twice per route, once on the raw URL and once on the resolved Intent, and
 * the first that returns true stops the route. Post interrupters are listed for RouterCallBack to
 * notify after a start succeeds or fails. A request can skip a whole registry or name individual
 * aliases to skip.
 */
package com.taobao.idlefish.router;

import android.content.Context;
import android.content.Intent;

import com.taobao.idlefish.protocol.nav.IPostRouterInterrupter;
import com.taobao.idlefish.protocol.nav.IPreRouterInterrupter;
import com.taobao.idlefish.protocol.nav.IRouteRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 路由拦截器：前置拦截器在解析前按地址、解析后按Intent检查；后置拦截器收到跳转成功或失败
 */
public class NavInterrupterManager {

    private static final NavInterrupterManager sInstance = new NavInterrupterManager();

    /**
     * Insertion-ordered, so interrupters run in registration order; registering an existing alias
     * replaces it but keeps its place.
     */
    private final Map<String, IPreRouterInterrupter> mPreInterrupters = new LinkedHashMap<>();
    private final Map<String, IPostRouterInterrupter> mInterrupters = new LinkedHashMap<>();

    public static NavInterrupterManager getInstance() {
        return sInstance;
    }

    public synchronized void registerPreInterrupter(String alias, IPreRouterInterrupter interrupter) {
        mPreInterrupters.put(alias, interrupter);
    }

    public synchronized void unRegisterPreInterrupter(String alias) {
        mPreInterrupters.remove(alias);
    }

    public synchronized void registerInterrupter(String alias, IPostRouterInterrupter interrupter) {
        mInterrupters.put(alias, interrupter);
    }

    public synchronized void unRegisterInterrupter(String alias) {
        mInterrupters.remove(alias);
    }

    /**
     * Copies the entries under the lock, so interrupters then run without it and may register or
     * unregister others meanwhile. The request must be non-null here.
     */
    private synchronized List<Map.Entry<String, IPreRouterInterrupter>> preEntries(IRouteRequest request) {
        List<Map.Entry<String, IPreRouterInterrupter>> list = new ArrayList<>();
        if (request.isSkipPreInterceptors()) {
            return list;
        }
        List<String> skips = request.getSkipPreInterceptors();
        for (Map.Entry<String, IPreRouterInterrupter> entry : mPreInterrupters.entrySet()) {
            // Skip lists name aliases; a null list skips nothing.
            if (skips == null || !skips.contains(entry.getKey())) {
                list.add(entry);
            }
        }
        return list;
    }

    /** 解析前按地址检查，返回true表示已被拦截 */
    public boolean preInterrupt(Context context, IRouteRequest request, String url) {
        for (Map.Entry<String, IPreRouterInterrupter> entry : preEntries(request)) {
            if (entry.getValue().checkInterrupt(context, url, request)) {
                return true;
            }
        }
        return false;
    }

    /** 解析出Intent后检查，返回true表示已被拦截 */
    public boolean postInterrupt(Context context, IRouteRequest request, Intent intent) {
        // Uses the same pre registry and skip rules as preInterrupt, but calls each interrupter's
        // Intent overload.
        for (Map.Entry<String, IPreRouterInterrupter> entry : preEntries(request)) {
            if (entry.getValue().checkInterrupt(context, intent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike preEntries, accepts a null request and then returns every post interrupter.
     */
    synchronized List<IPostRouterInterrupter> interrupters(IRouteRequest request) {
        List<IPostRouterInterrupter> list = new ArrayList<>();
        if (request != null && request.isSkipInterceptors()) {
            return list;
        }
        List<String> skips = request == null ? null : request.getSkipInterceptors();
        for (Map.Entry<String, IPostRouterInterrupter> entry : mInterrupters.entrySet()) {
            if (skips == null || !skips.contains(entry.getKey())) {
                list.add(entry.getValue());
            }
        }
        return list;
    }
}
