package com.taobao.tixel.dom.v1;

/**
 * A video effect applied from the in point to the out point.
 */
public interface EffectTrack extends Track {

    int getEffect();

    void setEffect(int effect);
}
