/*
 * A skin-beautifying track holding one float value per integer attribute key.
 */
package com.taobao.tixel.dom.v1;

public interface SkinBeautifierTrack extends Track {

    float getAttribute(int attribute);

    void setAttribute(int attribute, float value);
}
