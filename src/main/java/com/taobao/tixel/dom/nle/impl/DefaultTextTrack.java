/*
 * A plain holder for a caption's text, font size, color, typeface and four box edges, each stored
 * exactly as set. fastjson writes it under the type name "text" so it reads back as this class.
 * Numbers start at 0 and the text starts null until set.
 */
package com.taobao.tixel.dom.nle.impl;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.v1.TextTrack;

@JSONType(
        serialzeFeatures = {SerializerFeature.WriteClassName},
        typeName = DefaultTextTrack.TYPE_NAME
)
public class DefaultTextTrack extends AbstractTrack implements TextTrack {
    static final String TYPE_NAME = "text";
    private String text;
    private float fontSize;
    // A packed ARGB color int, as TextTrack's ColorInt marks it; the annotation is not repeated on
    // this field.
    private int textColor;
    private int typeface;
    // The four edges are stored as given, with no range or ordering check, so left may exceed
    // right or lie outside the fractions TextTrack describes.
    private float leftValue;
    private float topValue;
    private float rightValue;
    private float bottomValue;

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public float getFontSize() {
        return fontSize;
    }

    @Override
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public void setTextColor(int color) {
        this.textColor = color;
    }

    @Override
    public int getTypeface() {
        return typeface;
    }

    @Override
    public void setTypeface(int typeface) {
        this.typeface = typeface;
    }

    @Override
    public float getLeftValue() {
        return leftValue;
    }

    @Override
    public void setLeftValue(float value) {
        this.leftValue = value;
    }

    @Override
    public float getTopValue() {
        return topValue;
    }

    @Override
    public void setTopValue(float value) {
        this.topValue = value;
    }

    @Override
    public float getRightValue() {
        return rightValue;
    }

    @Override
    public void setRightValue(float value) {
        this.rightValue = value;
    }

    @Override
    public float getBottomValue() {
        return bottomValue;
    }

    @Override
    public void setBottomValue(float value) {
        this.bottomValue = value;
    }
}
