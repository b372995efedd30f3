/*
 * Loads images from local files with BitmapFactory, wrapping the decode in an RxJava Single so
 * nothing is read until a subscriber arrives. The handle that loadBitmap emits is the Bitmap
 * itself, so getBitmap only casts it back and releaseBitmap recycles it; a handle should not go
 * back to getBitmap after release.
 */
package com.taobao.taopai.media.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.taobao.tixel.api.media.android.BitmapLoader;

import io.reactivex.Single;

/**
 * A simple image loader based on the {@link BitmapFactory#decodeFile(String)} api.
 *
 */
public class DefaultBitmapLoader implements BitmapLoader {
    /**
     * One shared loader, created on first getInstance call under the class lock.
     */
    private static DefaultBitmapLoader instance;

    DefaultBitmapLoader() {}

    public static DefaultBitmapLoader getInstance() {
        synchronized (DefaultBitmapLoader.class) {
            if (null == instance) {
                instance = new DefaultBitmapLoader();
            }
            return instance;
        }
    }

    @Override
    public Single<Object> loadBitmap(@NonNull String filePath) {
        // BitmapFactory.decodeFile returns null when a file cannot be decoded, and fromCallable
        // then reports an error instead of emitting, since a Single cannot carry null.
        return Single.fromCallable(() -> decodeFile(filePath));
    }

    @Override
    public Bitmap getBitmap(Object handle) {
        return (Bitmap) handle;
    }

    @Override
    public void releaseBitmap(Object handle) {
        ((Bitmap) handle).recycle();
    }

    final static Object decodeFile(String fileName) throws Exception {
        return BitmapFactory.decodeFile(fileName);
    }
}
