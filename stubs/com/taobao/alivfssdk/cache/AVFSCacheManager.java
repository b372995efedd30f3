// Stand-in for the AVFS cache SDK (com.taobao.alivfssdk), which can't be had: a() is its
// getInstance(), the one manager of the app's file caches.
package com.taobao.alivfssdk.cache;

public class AVFSCacheManager {

    private static volatile AVFSCacheManager sInstance;

    public static AVFSCacheManager a() {
        if (sInstance == null) {
            synchronized (AVFSCacheManager.class) {
                if (sInstance == null) {
                    sInstance = new AVFSCacheManager();
                }
            }
        }
        return sInstance;
    }
}
