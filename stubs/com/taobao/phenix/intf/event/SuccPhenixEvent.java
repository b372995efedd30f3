/*
 * Stand-in for the Phenix image library's success event (com.taobao.phenix.intf.event).
 */
package com.taobao.phenix.intf.event;

import android.graphics.drawable.BitmapDrawable;

public class SuccPhenixEvent {
    private final String url;
    private final BitmapDrawable drawable;
    private final boolean inMemoryCache;

    public SuccPhenixEvent(String url, BitmapDrawable drawable, boolean inMemoryCache) {
        this.url = url;
        this.drawable = drawable;
        this.inMemoryCache = inMemoryCache;
    }

    public String getUrl() {
        return url;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    /**
     * Whether the drawable is held by the memory cache.
     */
    public boolean oB() {
        return inMemoryCache;
    }
}
