package com.taobao.taopai.util;

/**
 * Number parsing and checks.
 */
public class NumberUtil {

    /**
     * The number the text holds, or the fallback when it holds none.
     */
    public static float parseFloat(String text, float fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * True for a finite value with no fractional part, such as 12.0.
     */
    public static boolean isIntegral(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value) && value == (float) Math.floor(value);
    }
}
