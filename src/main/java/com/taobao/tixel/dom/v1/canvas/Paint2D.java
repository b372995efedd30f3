package com.taobao.tixel.dom.v1.canvas;

/**
 * What fills or strokes a shape: a solid color or a backdrop mosaic.
 */
public interface Paint2D {
}
