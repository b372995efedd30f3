/*
 * Size helpers for pixel formats. getBytesPerPixel gives 4 or 1 for a few format codes and 0 for
 * the rest. getPlaneStride gives YV12 row strides, with the luma stride aligned to 16 and the
 * chroma stride taken from half the aligned luma stride and aligned to 16 again. getFrameSize
 * builds on those strides.
 */
package com.taobao.tixel.android.graphics;

import android.graphics.ImageFormat;

import com.taobao.tixel.math.MathUtil;

public class PixelFormatSupport {
    public static int getBytesPerPixel(int format) {
        switch (format) {
            case 1:
            case 2:
                return 4;
            case 8:
            case 9:
            case 11:
                return 1;
            default:
                return 0;
        }
    }

    public static int getFrameSize(int width, int height, int format) {
        switch (format) {
            // YV12
            case ImageFormat.YV12:
                // The chroma term uses the full height because the two chroma planes share one
                // stride and each has height/2 rows, so together they cover stride * height bytes.
                return getPlaneStride(width, format, 0) * height + getPlaneStride(width, format, 1) * height;
            default:
                return 0;
        }
    }

    public static int getPlaneStride(int width, int format, int planeIndex) {
        switch (format) {
            // YV12
            case ImageFormat.YV12:
                switch (planeIndex) {
                    case 0:
                        // y-plane
                        return MathUtil.alignUp(width, 16);
                    case 1:
                    case 2:
                        // CrCb-plane, the luma-plane is cut in half
                        return MathUtil.alignUp(MathUtil.alignUp(width, 16) / 2, 16);
                }
                break;
        }

        // An unsupported format or a plane index outside 0 to 2 gives 0.
        return 0;
    }
}
