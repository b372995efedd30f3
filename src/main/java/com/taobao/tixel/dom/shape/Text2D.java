/*
 * Read access to a text shape's font settings, alignment, content and editability, on top of
 * Shape2D; the font family, style and alignment getters are marked non-null, while the text
 * content is not.
 */
package com.taobao.tixel.dom.shape;

import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.taobao.tixel.dom.text.FontStyle;
import com.taobao.tixel.dom.text.FontWeight;
import com.taobao.tixel.dom.v1.canvas.Shape2D;

public interface Text2D extends Shape2D
{
    @NonNull
    String[] getFontFamily();

    float getFontSize();

    @NonNull
    FontStyle getFontStyle();

    @FontWeight
    int getFontWeight();

    @NonNull
    Paint.Align getTextAlign();

    String getTextContent();

    boolean editable();
}
