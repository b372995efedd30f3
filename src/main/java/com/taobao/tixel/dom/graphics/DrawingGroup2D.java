package com.taobao.tixel.dom.graphics;

/**
 * A drawing made of its child drawings.
 */
public interface DrawingGroup2D extends Drawing2D {
}
