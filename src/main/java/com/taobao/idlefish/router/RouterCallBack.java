/*
 * Reports each route outcome first to the post interrupters from NavInterrupterManager, then to
 * the caller's callback.
 */
package com.taobao.idlefish.router;

import android.content.Context;

import com.taobao.idlefish.protocol.nav.IPostRouterInterrupter;
import com.taobao.idlefish.protocol.nav.IRouteCallback;
import com.taobao.idlefish.protocol.nav.IRouteRequest;

/**
 * 把跳转结果交给后置拦截器和调用方：失败被某个拦截器处理后不再通知调用方
 */
public class RouterCallBack {

    public static void onSuccess(IRouteCallback callback, IRouteRequest request, String url) {
        // Success cannot be intercepted: every post interrupter is told, then the callback.
        for (IPostRouterInterrupter interrupter : NavInterrupterManager.getInstance().interrupters(request)) {
            interrupter.checkInterruptOnSusses(url);
        }
        if (callback != null) {
            callback.onJumpSusses(url);
        }
    }

    public static void onFail(Context context, IRouteCallback callback, IRouteRequest request, int code, String msg) {
        String url = request == null ? null : request.getUrl();
        for (IPostRouterInterrupter interrupter : NavInterrupterManager.getInstance().interrupters(request)) {
            // The first interrupter that returns true consumes the failure, and later interrupters
            // and the callback are not called. A null request still reaches every interrupter,
            // with a null URL.
            if (interrupter.checkInterruptOnFail(context, url, code, msg)) {
                return;
            }
        }
        if (callback != null) {
            callback.onJumpFail(code, msg);
        }
    }
}
