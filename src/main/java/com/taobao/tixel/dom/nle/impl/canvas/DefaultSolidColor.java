/*
 * An immutable solid-color paint. fastjson tags it with the type name "solidColor", which lets
 * AbstractPaint2D's seeAlso list pick this class when reading a paint.
 */
package com.taobao.tixel.dom.nle.impl.canvas;

import android.support.annotation.ColorInt;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.graphics.SolidColor;

@JSONType(
    serialzeFeatures = {SerializerFeature.WriteClassName},
    typeName = DefaultSolidColor.TYPE_NAME
)
public class DefaultSolidColor extends AbstractPaint2D implements SolidColor
{
    static final String TYPE_NAME = "solidColor";

    @ColorInt
    private final int color;

    // fastjson must build the object through this constructor, reading the JSON key "color",
    // because the field is final and has no setter.
    @JSONCreator
    public DefaultSolidColor(@JSONField(name = "color") @ColorInt int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }
}
