/*
 * Callbacks for one image load: start, completion with width, height and Drawable, and failure.
 */
package com.taobao.idlefish.protocol.image;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public interface IImageLoaderListener extends Serializable{

    void onLoadingStart();
    void onLoadingComplete(int width, int height, Drawable drawable);
    void onLoadingFailed(Throwable e);
}
