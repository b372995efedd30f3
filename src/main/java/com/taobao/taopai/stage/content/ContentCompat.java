/*
 * Builds preset ColorPaletteDescription objects for square inputs of two sizes. createPalette
 * matches the exact width and height and hands off to one of the two factory methods, each of
 * which returns a new object, so a caller can change its copy without affecting others.
 */
package com.taobao.taopai.stage.content;

import android.support.annotation.Nullable;

import com.taobao.tixel.content.image.ColorPaletteDescription;

/**
 * Compatibility helpers for content descriptions.
 */
public class ContentCompat {

    public static ColorPaletteDescription createSmallPalette() {
        final ColorPaletteDescription ret = new ColorPaletteDescription();
        ret.gridWidth = 4;
        ret.gridHeight = 4;
        ret.axis = 1 << 4;
        ret.origin = 1 - 1;
        ret.gridX = 1;
        ret.levels = 2;
        ret.tileCount = 0;
        return ret;
    }

    @Nullable
    static public ColorPaletteDescription createPalette(int width, int height) {
        // Only an exact 64x64 or 512x512 matches; for example 64x512 or 128x128 falls through to
        // null, so callers must handle a missing palette.
        if (64 == width && 64 == height) {
            return createSmallPalette();
        }
        if (512 == width && 512 == height) {
            return createLargePalette();
        }
        return null;
    }

    public static ColorPaletteDescription createLargePalette() {
        final ColorPaletteDescription ret = new ColorPaletteDescription();
        ret.gridWidth = 8;
        ret.gridHeight = 8;
        ret.axis = 1 << 6;
        ret.origin = 1;
        ret.gridX = 1;
        ret.levels = 2;
        ret.tileCount = 0;
        return ret;
    }
}
