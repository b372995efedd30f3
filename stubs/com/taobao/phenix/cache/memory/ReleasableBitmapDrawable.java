/*
 * Stand-in for the Phenix image library's ReleasableBitmapDrawable (com.taobao.phenix.cache.memory):
 * a decoded bitmap held by the memory cache until it is released.
 */
package com.taobao.phenix.cache.memory;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.taobao.phenix.intf.Phenix;

public class ReleasableBitmapDrawable extends BitmapDrawable {
    private final String url;

    public ReleasableBitmapDrawable(Resources resources, Bitmap bitmap, String url) {
        super(resources, bitmap);
        this.url = url;
    }

    /**
     * Gives the drawable back: the memory cache drops it.
     */
    public void release() {
        Phenix.a().releaseCached(url, this);
    }
}
