package com.taobao.tixel.dom.nle;

/**
 * A track placed on the canvas: position, size, rotation and pivot.
 */
public interface VisualTrack extends Track {

    float getPositionX();

    float getPositionY();

    float getWidth();

    float getHeight();

    float getRotation();

    float getPivotX();

    float getPivotY();
}
