package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stands in for a native 2D drawing context (com.taobao.tixel.graphics.opengl.NativeDraw2DContext):
 * draws nothing.
 */
@Implements(className = "com.taobao.tixel.graphics.opengl.NativeDraw2DContext", isInAndroidSdk = false)
public class ShadowNativeDraw2DContext {

    @Implementation
    protected static void nDispose(long nPtr) {
        MediaHandles.remove(nPtr);
    }

    /**
     * The parameter set in the buffer is never read.
     */
    @Implementation
    protected static void nDoDrawRect(long nPtr, ByteBuffer ptr) {
    }
}
