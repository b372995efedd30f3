/*
 * Drives a native 2D image drawer through a handle from nInitialize and a direct parameter buffer,
 * which the static setters fill at fixed byte offsets. Callers allocate a set with
 * createParameterSet, write rectangles, the output layout and per-image texture entries, then pass
 * the set to drawImage. close disposes the handle and zeroes it, so later closes do nothing.
 */
package com.taobao.taopai.opengl;

import android.content.res.AssetManager;
import android.support.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Deprecated
public final class Draw2DContext extends com.taobao.tixel.graphics.opengl.Draw2DContext {

    private static final int PARAMETER_SET_SIZE = 316;

    private static final int SRC_RECT_SIZE = 16;
    private static final int IMAGE_ENTRY_SIZE = 68;

    private static final int IMAGE_TABLE_OFFSET = 284;

    private static final int OFFSET_SRC_RECT = 0;
    /**
     * Derived offsets: source rect at 0, destination rect at 16, output layout at 32, image data
     * from 36, giving texture at 40 and coordinates at 44.
     */
    private static final int OFFSET_DST_RECT = OFFSET_SRC_RECT + SRC_RECT_SIZE;
    private static final int OFFSET_OUTPUT_LAYOUT = OFFSET_DST_RECT + 16;
    private static final int OFFSET_IMAGE_BASE = OFFSET_OUTPUT_LAYOUT + 4;

    private static final int OFFSET_IMAGE_FLAGS = OFFSET_IMAGE_BASE;
    private static final int OFFSET_IMAGE_TEXTURE = OFFSET_IMAGE_FLAGS + 4;
    private static final int OFFSET_IMAGE_COORDS = OFFSET_IMAGE_TEXTURE + 4;

    private static native long nInitialize(AssetManager assetManager);

    private static native void nDispose(long ptr);

    private static native void nDrawImage(long ptr, ByteBuffer buf);

    private static native void nSetOutputLayout(long ptr, int width, int height, int flag);

    private long nPtr;

    public Draw2DContext(@NonNull AssetManager assetManager) {
        if (null == assetManager) {
            throw new NullPointerException();
        }

        this.nPtr = nInitialize(assetManager);
    }

    public static void setOutputLayout(ByteBuffer buf, int width, int height, int mode) {
        // Each setter moves the buffer position to its field and leaves it just past the values
        // written.
        buf.position(Draw2DContext.OFFSET_OUTPUT_LAYOUT);
        buf.putInt(width);
        buf.putInt(height);
        buf.putInt(mode);
    }

    public static ByteBuffer createParameterSet() {
        ByteBuffer buf = ByteBuffer.allocateDirect(PARAMETER_SET_SIZE);
        // Native byte order makes putInt and putFloat lay out values in the host's byte order.
        buf.order(ByteOrder.nativeOrder());
        return buf;
    }

    public static void setDstRect(ByteBuffer buf, float left, float top, float right, float bottom) {
        buf.position(Draw2DContext.OFFSET_DST_RECT);
        buf.putFloat(left);
        buf.putFloat(top);
        buf.putFloat(right);
        buf.putFloat(bottom);
    }

    public static void setImageTexture(ByteBuffer buf, int index, int id, float[] texCoord) {
        // each image entry holds the texture id followed by its coordinates
        final int offset = Draw2DContext.OFFSET_IMAGE_COORDS + IMAGE_ENTRY_SIZE * index;

        // With 68-byte entries, index 1 starts at 44 + 68 = 112. Every float in texCoord is then
        // written in order after the id.
        buf.position(offset);

        buf.putInt(id);

        for (float f : texCoord) {
            buf.putFloat(f);
        }
    }

    public static void setSrcRect(ByteBuffer buf, float left, float top, float right, float bottom) {
        buf.position(Draw2DContext.OFFSET_SRC_RECT);
        buf.putFloat(left);
        buf.putFloat(top);
        buf.putFloat(right);
        buf.putFloat(bottom);
    }

    @Override
    public void setLayoutHint(int width, int height, int mode) {
        nSetOutputLayout(this.nPtr, width, height, mode);
    }

    @Override
    public void close() {
        if (0 == this.nPtr) {
            return;
        }

        nDispose(this.nPtr);
        this.nPtr = 0;
    }

    public void drawImage(ByteBuffer buf) {
        nDrawImage(this.nPtr, buf);
    }

    @Override
    public void draw(ByteBuffer buf) {
        drawImage(buf);
    }
}
