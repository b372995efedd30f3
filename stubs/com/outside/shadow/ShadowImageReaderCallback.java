package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.taobao.tixel.android.jni.ImageReaderCallback
 * (libtaopai-jni): the pointer names a Runnable kept in {@link MediaHandles}, which is run for
 * each available image.
 */
@Implements(className = "com.taobao.tixel.android.jni.ImageReaderCallback", isInAndroidSdk = false)
public class ShadowImageReaderCallback {
    @Implementation
    protected static void nImageAvailable(long nPtr) {
        Object listener = MediaHandles.get(nPtr);
        if (listener instanceof Runnable) {
            ((Runnable) listener).run();
        }
    }
}
