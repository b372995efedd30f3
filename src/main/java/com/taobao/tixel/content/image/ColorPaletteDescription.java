/*
 * Mutable holder of public integers describing a color palette layout. origin is meant to take an
 * ORIGIN constant and axis an AXIS constant.
 */
package com.taobao.tixel.content.image;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ColorPaletteDescription {
    public static final int ORIGIN_LEFT_TOP = 0x0;
    public static final int ORIGIN_LEFT_BOTTOM = 0x1;
    public static final int ORIGIN_RIGHT_TOP = 0x2;
    public static final int ORIGIN_RIGHT_BOTTOM = 0x3;

    public static final int AXIS_GRID = 0x0;
    public static final int AXIS_TILE_X = 0x1;
    public static final int AXIS_TILE_Y = 0x2;

    /**
     * Retained only in source, so these annotations carry no run-time meaning.
     */
    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface Origin{
    }

    @Documented
    @Retention(RetentionPolicy.SOURCE)
    public @interface Axis {
    }

    public int offset;

    public int tileCount;

    public int origin;

    public int gridWidth;

    public int gridHeight;

    public int gridX;

    public int axis;

    /**
     * Like the other fields, it defaults to zero until set.
     */
    public int levels;
}
