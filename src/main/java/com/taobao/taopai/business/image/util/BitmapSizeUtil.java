package com.taobao.taopai.business.image.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.taobao.taopai.business.image.external.BitmapSize;

/**
 * Target bitmap sizes of the image pages, from the screen size.
 */
public class BitmapSizeUtil {
    private static final int MAX_SIDE = 2048;

    /** the screen */
    public static BitmapSize getDisplaySize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new BitmapSize(dm.widthPixels, dm.heightPixels);
    }

    /** bitmaps shown on a page */
    public static BitmapSize getBitmapSize(Context context) {
        return getDisplaySize(context);
    }

    /** bitmaps being edited */
    public static BitmapSize getEditSize(Context context) {
        return getDisplaySize(context);
    }

    /** compressed output: at most twice the screen, capped at the largest side */
    public static BitmapSize getCompressSize(Context context) {
        BitmapSize display = getDisplaySize(context);
        return new BitmapSize(Math.min(display.getWidth() * 2, MAX_SIDE), Math.min(display.getHeight() * 2, MAX_SIDE));
    }

    public static BitmapSize getMaxBitmapSize(Context context) {
        return new BitmapSize(MAX_SIDE, MAX_SIDE);
    }

    public static BitmapSize getMaxSize(Context context) {
        return getMaxBitmapSize(context);
    }
}
