package com.taobao.taopai.util;

import android.graphics.Typeface;

/**
 * The typeface of running clocks: fixed-width digits, so the text does not jump as it counts.
 */
public class TypefaceSupport {

    public static Typeface getTypeface() {
        return Typeface.MONOSPACE;
    }
}
