/*
 * Forwards each ImageReader image-available event to native code, passing back the native pointer
 * given at construction rather than the reader itself.
 */
package com.taobao.tixel.android.jni;

import android.media.ImageReader;

public class ImageReaderCallback implements ImageReader.OnImageAvailableListener {
    private static native void nImageAvailable(long nPtr);

    private final long nPtr;

    ImageReaderCallback(long nPtr) {
        this.nPtr = nPtr;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        nImageAvailable(nPtr);
    }
}
