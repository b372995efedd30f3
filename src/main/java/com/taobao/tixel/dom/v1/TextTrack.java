package com.taobao.tixel.dom.v1;

import android.support.annotation.ColorInt;

/**
 * A caption. Its box is given by left, top, right and bottom as fractions of the canvas size.
 */
public interface TextTrack extends Track {

    String getText();

    void setText(String text);

    float getFontSize();

    void setFontSize(float fontSize);

    @ColorInt
    int getTextColor();

    void setTextColor(@ColorInt int color);

    int getTypeface();

    void setTypeface(int typeface);

    float getLeftValue();

    void setLeftValue(float value);

    float getTopValue();

    void setTopValue(float value);

    float getRightValue();

    void setRightValue(float value);

    float getBottomValue();

    void setBottomValue(float value);
}
