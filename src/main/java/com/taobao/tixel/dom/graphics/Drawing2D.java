package com.taobao.tixel.dom.graphics;

import com.taobao.tixel.dom.Element;
import com.taobao.tixel.dom.Reference;

/**
 * A drawing placed at (x, y) with its anchor point, size and alpha.
 */
public interface Drawing2D extends Element {

    float getAlpha();

    float getAnchorPointX();

    float getAnchorPointY();

    float getHeight();

    float getWidth();

    float getX();

    float getY();

    /**
     * The drawing whose outline clips this one, or null.
     */
    Reference<? extends Drawing2D> getMask();
}
