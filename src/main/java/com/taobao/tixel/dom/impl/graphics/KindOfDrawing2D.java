package com.taobao.tixel.dom.impl.graphics;

/**
 * The kind of an {@link AbstractDrawing2D}, which the visitors switch on.
 */
public @interface KindOfDrawing2D {
    int GROUP = 1;
    int TEXT = 2;
    int PATH_SHAPE = 3;
    int RECTANGLE = 4;
    int CIRCLE = 5;
    int LINE = 6;
}
