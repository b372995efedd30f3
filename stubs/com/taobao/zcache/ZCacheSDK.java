// Stand-in for the ZCache offline-package SDK, which can't be had: a(params) starts it; no
// package is fetched here.
package com.taobao.zcache;

public class ZCacheSDK {

    private static volatile ZCacheParams sParams;

    public static void a(ZCacheParams params) {
        if (params == null || params.context == null) {
            throw new IllegalArgumentException("ZCache needs a context");
        }
        sParams = params;
    }
}
