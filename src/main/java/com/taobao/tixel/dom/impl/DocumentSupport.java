/*
 * Static helpers that turn DOM values into Android drawing values and back: colors from paints,
 * text alignment, hex color strings and font weights.
 */
package com.taobao.tixel.dom.impl;

import android.graphics.Paint;
import android.support.annotation.ColorInt;

import com.taobao.tixel.dom.graphics.SolidColor;
import com.taobao.tixel.dom.v1.canvas.Paint2D;

import java.util.Locale;

/**
 * DOM实体类提供的辅助功能
 */
public class DocumentSupport {

    @ColorInt
    public static int colorOf(Paint2D paint) {
        // Falls back to 0, which is fully transparent black, when the paint is not a solid color.
        return colorOf(paint, 0);
    }

    @ColorInt
    public static int colorOf(Paint2D paint, @ColorInt int defaultColor) {
        if (paint instanceof SolidColor) {
            return ((SolidColor)paint).getColor();
        }

        return defaultColor;
    }

    public static Paint.Align parseAlign(String text) {
        // Upper-casing with the root locale lets center match CENTER on any device locale; an
        // unknown name makes valueOf throw IllegalArgumentException.
        return Paint.Align.valueOf(text.toUpperCase(Locale.ROOT));
    }

    public static String toHexColorString(@ColorInt int color) {
        // Prints all eight ARGB digits in lower case, e.g. 0xFF00FF00 becomes #ff00ff00.
        return String.format(Locale.ROOT, "#%08x", color);
    }

    /**
     * The keywords map to weights 400 and 700; any other text must be numeric, or parseInt throws
     * NumberFormatException.
     */
    public static int parseFontWeight(String text) {
        switch (text) {
            case "normal":
                return 400;
            case "bold":
                return 700;
        }

        return Integer.parseInt(text);
    }
}
