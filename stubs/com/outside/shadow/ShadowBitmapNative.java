/*
 * Keeps each locked bitmap's pixel copy in a weak map that lock and unlock share, so nUnlockPixels
 * has to follow nLockPixels on the same bitmap. Writes to the locked buffer reach the bitmap only
 * on unlock, and unlocking a bitmap that is not locked gives EINVAL (-22).
 */
package com.outside.shadow;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for the bitmap calls of libtaopai-jni (com.taobao.tixel.android.graphics.BitmapNative),
 * as over AndroidBitmap_*: info is width, height, stride, format, flags; locking copies the pixels
 * into a direct buffer, and unlocking copies it back.
 */
@Implements(className = "com.taobao.tixel.android.graphics.BitmapNative", isInAndroidSdk = false)
public class ShadowBitmapNative {
    private static final int EINVAL = -22;
    private static final Map<Bitmap, ByteBuffer> LOCKED = new WeakHashMap<>();

    private static int formatOf(Bitmap.Config config) {
        if (null == config) {
            return 0;
        }
        switch (config) {
            case ARGB_8888:
                return 1; // ANDROID_BITMAP_FORMAT_RGBA_8888
            case RGB_565:
                return 4;
            case ARGB_4444:
                return 7;
            case ALPHA_8:
                return 8;
            default:
                return 0;
        }
    }

    @Implementation
    protected static int nGetInfo(Bitmap bitmap, int[] out) {
        out[0] = bitmap.getWidth();
        out[1] = bitmap.getHeight();
        out[2] = bitmap.getRowBytes();
        out[3] = formatOf(bitmap.getConfig());
        out[4] = 0;
        return 0;
    }

    @Implementation
    protected static ByteBuffer nLockPixels(Bitmap bitmap, int[] out) {
        if (bitmap.isRecycled()) {
            return null;
        }
        if (null != out) {
            nGetInfo(bitmap, out);
        }
        synchronized (LOCKED) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getRowBytes() * bitmap.getHeight());
            bitmap.copyPixelsToBuffer(buffer);
            buffer.rewind();
            LOCKED.put(bitmap, buffer);
            return buffer;
        }
    }

    @Implementation
    protected static int nUnlockPixels(Bitmap bitmap) {
        ByteBuffer buffer;
        synchronized (LOCKED) {
            buffer = LOCKED.remove(bitmap);
        }
        if (null == buffer) {
            return EINVAL;
        }
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        return 0;
    }

    /**
     * Rows top to bottom (exclusive) come one after the other, RGBA, from the buffer's position.
     */
    @Implementation
    protected static int nCopyPixelsFromBufferByLine(Bitmap bitmap, ByteBuffer buffer, int left, int top, int bottom) {
        final int width = bitmap.getWidth();
        if (top < 0 || bottom > bitmap.getHeight() || top > bottom
                || buffer.remaining() < width * 4 * (bottom - top)) {
            return EINVAL;
        }
        ByteBuffer rows = buffer.duplicate().order(ByteOrder.BIG_ENDIAN);
        int[] line = new int[width];
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < width; x++) {
                int rgba = rows.getInt();
                line[x] = (rgba >>> 8) | (rgba << 24);
            }
            bitmap.setPixels(line, 0, width, 0, y, width, 1);
        }
        return 0;
    }
}
