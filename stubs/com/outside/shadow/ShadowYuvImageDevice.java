package com.outside.shadow;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

/**
 * Stands in for the device's JPEG encoder of YUV pictures (the native part of
 * android.graphics.YuvImage, which Robolectric lacks): the NV21 or YUY2 pixels of the rectangle
 * (BT.601, as the codec stand-in writes them) are turned into colours and written as a JPEG.
 */
@Implements(YuvImage.class)
public class ShadowYuvImageDevice {

    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height,
                                                  int[] offsets, int[] strides, int quality,
                                                  OutputStream stream, byte[] tempStorage) {
        final int[] colors = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int l;
                final int u;
                final int v;
                if (ImageFormat.NV21 == format) {
                    final int vu = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
                    l = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                    v = yuv[vu] & 0xff;
                    u = yuv[vu + 1] & 0xff;
                } else {
                    final int pair = offsets[0] + y * strides[0] + (x / 2) * 4;
                    l = yuv[pair + (x & 1) * 2] & 0xff;
                    u = yuv[pair + 1] & 0xff;
                    v = yuv[pair + 3] & 0xff;
                }
                final int c = 298 * (l - 16) + 128;
                colors[y * width + x] = 0xff000000
                        | clamp(c + 409 * (v - 128) >> 8) << 16
                        | clamp(c - 100 * (u - 128) - 208 * (v - 128) >> 8) << 8
                        | clamp(c + 516 * (u - 128) >> 8);
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
