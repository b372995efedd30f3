/*
 * Factory behind the CanvasMake interface, building a new paint or path object on each call.
 */
package com.taobao.tixel.dom.nle.impl.canvas;

import android.support.annotation.ColorInt;

import com.taobao.tixel.dom.v1.canvas.CanvasMake;
import com.taobao.tixel.dom.v1.canvas.Paint2D;
import com.taobao.tixel.dom.v1.canvas.Path2D;

public class DefaultCanvasMake implements CanvasMake
{
    public DefaultCanvasMake() {
    }

    @Override
    public Paint2D createBackdropMosaic() {
        return new BackdropMosaic();
    }

    @Override
    public Paint2D createSolidColor(@ColorInt int color) {
        return newSolidColor(color);
    }

    /**
     * Typed variant for callers that need DefaultSolidColor rather than Paint2D; createSolidColor
     * delegates here.
     */
    public DefaultSolidColor newSolidColor(@ColorInt int color) {
        return new DefaultSolidColor(color);
    }

    /**
     * The array goes to TimedPointPath2D by reference, so later writes to it show in the path.
     */
    @Override
    public Path2D fromTimedPointArrayToPath2D(float[] points) {
        return new TimedPointPath2D(points);
    }
}
