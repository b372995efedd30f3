/*
 * Implements every IImageLoaderListener callback as empty, so subclasses override only the
 * callbacks they need.
 */
package com.taobao.idlefish.protocol.image;

import android.graphics.drawable.Drawable;

public class ImageLoaderListener implements IImageLoaderListener {
    @Override
    public void onLoadingStart() {

    }

    @Override
    public void onLoadingComplete(int originWidth, int originHeight, Drawable drawable) {

    }

    @Override
    public void onLoadingFailed(Throwable e) {

    }
}
