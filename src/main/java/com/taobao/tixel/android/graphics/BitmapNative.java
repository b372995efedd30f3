package com.taobao.tixel.android.graphics;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.tixel.android.graphics.annotation.BitmapInfo;

import java.nio.ByteBuffer;

/**
 * Static wrappers over native bitmap calls. The Java side checks arguments first, because the
 * native side is handed the arrays and bitmaps as they are.
 */
public class BitmapNative {

    private static native int nGetInfo(Bitmap bitmap, @NonNull int[] out);

    private static native ByteBuffer nLockPixels(Bitmap bitmap, @Nullable int[] out);

    private static native int nUnlockPixels(Bitmap bitmap);

    private static native int nCopyPixelsFromBufferByLine(@NonNull Bitmap bitmap, @NonNull ByteBuffer buffer, int left, int top, int bottom);

    /**
     * @param bitmap
     * @param out   a length-5 array that gets stuffed with info
     */
    @Nullable
    public static int getInfo(@NonNull Bitmap bitmap, @NonNull int[] out) {
        // Calling getClass() on a null reference throws NullPointerException, which serves as the
        // null check.
        bitmap.getClass();
        out.getClass();
        // The native side fills BitmapInfo.LENGTH (5) slots, so a shorter array is rejected before
        // the call.
        if (out.length < BitmapInfo.LENGTH) {
            throw new IndexOutOfBoundsException();
        }
        return nGetInfo(bitmap, out);
    }

    /**
     * Lock the pixels of the bitmap and return a direct buffer of them, or null.
     *
     * @param bitmap An instance of Bitmap
     * @param out   output info, If this is null, then it is ignored. Otherwise, it must be an array of
     *              at least BitmapInfo.LENGTH elements
     */
    @Nullable
    public static ByteBuffer lockPixels(@NonNull Bitmap bitmap, @Nullable int[] out) {
        bitmap.getClass();
        // Here out may be null, which skips the info output. Only a non-null array that is too
        // short is rejected.
        if (null != out && out.length < BitmapInfo.LENGTH) {
            throw new IndexOutOfBoundsException();
        }
        return nLockPixels(bitmap, out);
    }

    public static int unlockPixels(@NonNull Bitmap bitmap) {
        bitmap.getClass();
        return nUnlockPixels(bitmap);
    }

    public static int copyPixelsFromBuffer(@NonNull Bitmap bitmap, @NonNull ByteBuffer buffer, int format, int curY, int endY) {
        // Only ARGB_8888 bitmaps are accepted. Any other config throws before native code runs.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new UnsupportedOperationException();
        }

        return nCopyPixelsFromBufferByLine(bitmap, buffer, format, curY, endY);
    }

    /**
     * The index 0 to 3 accessors follow the I_* constants in BitmapInfo.
     */
    public static int getWidth(@NonNull int[] info) {
        return info[BitmapInfo.I_WIDTH];
    }

    public static int getHeight(@NonNull int[] info) {
        return info[BitmapInfo.I_HEIGHT];
    }

    public static int getFormat(@NonNull int[] info) {
        return info[BitmapInfo.I_FORMAT];
    }

    public static int getStride(@NonNull int[] info) {
        return info[BitmapInfo.I_STRIDE];
    }
}
