package com.taobao.tixel.dom.v1.canvas;

import android.support.annotation.ColorInt;

/**
 * Factory of paints and paths, from {@code TixelDocument.getFactory(CanvasMake.class)}.
 */
public interface CanvasMake {

    Paint2D createBackdropMosaic();

    Paint2D createSolidColor(@ColorInt int color);

    /**
     * @param points timed points, packed as the path stores them
     */
    Path2D fromTimedPointArrayToPath2D(float[] points);
}
