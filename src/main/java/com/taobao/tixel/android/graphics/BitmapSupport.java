/*
 * Maps each Bitmap.Config to a fixed integer format code, and any config not listed to 34.
 * getBitmapFormat applies the same mapping to a bitmap's current config, and a null config makes
 * the enum switch throw NullPointerException.
 */
package com.taobao.tixel.android.graphics;

import android.graphics.Bitmap;

public class BitmapSupport {
    public static int configToFormat(Bitmap.Config config) {
        switch (config) {
            case ALPHA_8:
                return 8;
            case ARGB_4444:
                return 7;
            case ARGB_8888:
                return 1;
            case RGBA_F16:
                return 22;
            case RGB_565:
                return 4;
            default:
                return 34;
        }
    }

    public static int getBitmapFormat(Bitmap bitmap) {
        return configToFormat(bitmap.getConfig());
    }
}
