package com.taobao.tixel.dom.v1;

import com.taobao.tixel.dom.nle.VisualTrack;

/**
 * A track of drawings, laid out in its view box.
 */
public interface DrawingTrack extends Track, VisualTrack {

    float getViewBoxX();

    float getViewBoxY();

    float getViewBoxWidth();

    float getViewBoxHeight();
}
