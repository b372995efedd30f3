package com.taobao.tixel.dom;

/**
 * Unit of a value, as stored in {@link com.taobao.tixel.dom.value.UnitFloat#type}.
 */
public @interface UnitType {
    int NONE = 0;
    int PIXEL = 1;
    int RADIAN = 2;
    int DEGREE = 3;
    /**
     * a fraction of the view box width
     */
    int VIEW_BOX_WIDTH = 4;
    /**
     * a fraction of the view box height
     */
    int VIEW_BOX_HEIGHT = 5;
}
