/*
 * Integer identifiers used as keys when reading and writing drawing node properties, as in
 * setObjectProperty(PropertyId.mask, mask). No constant has the value 27 or 33, so the ids are not
 * contiguous.
 */
package com.taobao.tixel.dom;

import com.taobao.tixel.api.annotation.Incubating;

/**
 * Canonical property identifiers.
 *
 * <p>
 * the parameter value is an integer, the unique identifier of a property.
 */
public @interface PropertyId {
    int strokePaint = 1;
    int fillPaint = 2;
    int path = 3;
    int strokeWidth = 4;
    int textContent = 5;
    int x = 6;
    int y = 7;
    int width = 8;

    int height = 9;

    int viewBox = 10;
    int viewBoxX = 11;
    int viewBoxY = 12;
    int viewBoxWidth = 13;
    int viewBoxHeight = 14;
    int outPoint = 15;
    int inPoint = 16;
    int toX = 17;
    int toY = 18;
    int mask = 19;
    int startTime = 20;
    int alpha = 21;
    int fontWeight = 22;
    int textAlign = 23;
    int fontSize = 24;
    int name = 25;
    int fontFamily = 26;
    int pivotX = 28;
    int pivotY = 29;
    int positionX = 30;
    int positionY = 31;
    int rotation = 32;
    int alignItems = 34;
    int anchorPointX = 35;
    int anchorPointY = 36;

    @Incubating
    int timedPointArray = 256;

}
