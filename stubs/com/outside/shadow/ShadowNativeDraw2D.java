package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stands in for the native 2D drawer (com.taobao.tixel.graphics.opengl.NativeDraw2D): one instance
 * per version, parameter sets of a fixed size, contexts that draw nothing.
 */
@Implements(className = "com.taobao.tixel.graphics.opengl.NativeDraw2D", isInAndroidSdk = false)
public class ShadowNativeDraw2D {

    private static final int QUERY_PARAMETER_SET_SIZE = 1 << 1;
    private static final int QUERY_ALIGNMENT = 3;
    private static final int PARAMETER_SET_SIZE = 256;
    private static final int ALIGNMENT = 16;

    @Implementation
    protected static long nCreateContext(long nPtr, ByteBuffer ptr, int capability) {
        return StageNodes.create("draw2dContext", null);
    }

    @Implementation
    protected static long nGetInstance(int version) {
        // The version is ignored, and each call makes a new node.
        return StageNodes.create("draw2d", null);
    }

    @Implementation
    protected static int nQueryInteger(long nPtr, int key) {
        switch (key) {
            case QUERY_PARAMETER_SET_SIZE:
                return PARAMETER_SET_SIZE;
            case QUERY_ALIGNMENT:
                return ALIGNMENT;
            default:
                return 0;
        }
    }

    @Implementation
    protected static void nSetImageLayout(long nPtr, ByteBuffer ptr, int tileIndex, int subsample, int srcWidth,
                                          int srcHeight, boolean fullRange, int colorModel) {
    }

    @Implementation
    protected static void nSetImageTexture(long nPtr, ByteBuffer ptr, int texture, int i, float[] matrix) {
    }

    @Implementation
    protected static void nSetOutputLayout(long nPtr, ByteBuffer ptr, int tileIndex, int subsample, int packing,
                                           boolean fullRange, int colorModel) {
    }

    @Implementation
    protected static int nSetRectF(long nPtr, ByteBuffer ptr, int mode, float a1, float a2, float a3, float a4) {
        return 0;
    }

    /**
     * Java buffers have no address here; 0 counts as aligned.
     */
    @Implementation
    protected static long nGetDirectBufferAddress(ByteBuffer ptr) {
        // JNI's GetDirectBufferAddress gives a direct buffer's real address; this stub gives 0 for
        // every buffer, direct or not.
        return 0;
    }
}
