/*
 * A shape whose geometry is a Path2D, read by property id.
 */
package com.taobao.tixel.dom.shape;

import com.taobao.tixel.dom.v1.canvas.Path2D;
import com.taobao.tixel.dom.v1.canvas.Shape2D;

public interface PathShape2D extends Shape2D {

    Path2D getPath();
}
