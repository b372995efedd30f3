package com.taobao.tixel.dom.v1.canvas;

import com.taobao.tixel.dom.PropertyId;

/**
 * The geometry of a path shape; its data is read by {@link PropertyId}, e.g.
 * {@link PropertyId#timedPointArray}.
 */
public interface Path2D {

    <T> T getObjectProperty(@PropertyId int property);
}
