/*
 * A paint of one color, returned as a packed ARGB int.
 */
package com.taobao.tixel.dom.graphics;

import android.support.annotation.ColorInt;

import com.taobao.tixel.dom.v1.canvas.Paint2D;

public interface SolidColor extends Paint2D {

    @ColorInt
    int getColor();
}
