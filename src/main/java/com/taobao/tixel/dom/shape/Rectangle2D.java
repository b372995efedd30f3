/*
 * A rectangle shape adding nothing beyond Shape2D's paints and stroke.
 */
package com.taobao.tixel.dom.shape;

import com.taobao.tixel.dom.v1.canvas.Shape2D;

public interface Rectangle2D extends Shape2D {
}
