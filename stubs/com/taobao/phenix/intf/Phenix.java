/*
 * Stand-in for the Phenix image library's entry (com.taobao.phenix.intf): loads local images
 * ("file://" URLs) with BitmapFactory, keeping them in a memory cache by URL.
 */
package com.taobao.phenix.intf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taobao.phenix.cache.memory.ReleasableBitmapDrawable;
import com.taobao.phenix.intf.event.FailPhenixEvent;
import com.taobao.phenix.intf.event.SuccPhenixEvent;

import java.util.HashMap;
import java.util.Map;

public class Phenix {
    private static final int RESULT_NOT_FOUND = 404;
    private static final int RESULT_UNSUPPORTED = 415;
    private static final String FILE_SCHEME = "file://";

    private static Phenix instance;

    private final Map<String, ReleasableBitmapDrawable> memoryCache = new HashMap<>();

    public static synchronized Phenix a() {
        if (null == instance) {
            instance = new Phenix();
        }
        return instance;
    }

    public PhenixCreator a(String url) {
        return new PhenixCreator(this, url);
    }

    void fetch(PhenixCreator request) {
        ReleasableBitmapDrawable drawable;
        synchronized (memoryCache) {
            drawable = memoryCache.get(request.url);
        }
        if (null == drawable) {
            // Any URL that is not a local file fails here with the unsupported result in this
            // stub, unlike Phenix, which also fetches network images.
            if (!request.url.startsWith(FILE_SCHEME)) {
                fail(request, RESULT_UNSUPPORTED);
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(request.url.substring(FILE_SCHEME.length()));
            if (null == bitmap) {
                fail(request, RESULT_NOT_FOUND);
                return;
            }
            drawable = new ReleasableBitmapDrawable(null, bitmap, request.url);
            if (request.memoryCache) {
                synchronized (memoryCache) {
                    memoryCache.put(request.url, drawable);
                }
            }
        }
        if (null != request.successListener) {
            boolean cached;
            synchronized (memoryCache) {
                cached = memoryCache.get(request.url) == drawable;
            }
            request.successListener.onHappen(new SuccPhenixEvent(request.url, drawable, cached));
        }
    }

    private static void fail(PhenixCreator request, int resultCode) {
        if (null != request.failListener) {
            request.failListener.onHappen(new FailPhenixEvent(request.url, resultCode));
        }
    }

    public void releaseCached(String url, ReleasableBitmapDrawable drawable) {
        synchronized (memoryCache) {
            if (memoryCache.get(url) == drawable) {
                memoryCache.remove(url);
            }
        }
    }
}
