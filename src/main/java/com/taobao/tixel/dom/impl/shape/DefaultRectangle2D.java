/*
 * Describes a rectangle shape that adds only a corner radius to what AbstractShape holds; the copy
 * constructor copies it after the base fields.
 */
package com.taobao.tixel.dom.impl.shape;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.impl.graphics.KindOfDrawing2D;
import com.taobao.tixel.dom.nle.impl.canvas.AbstractShape;
import com.taobao.tixel.dom.shape.Rectangle2D;

@JSONType(
    typeName = DefaultRectangle2D.TYPE,
    serialzeFeatures = {SerializerFeature.WriteClassName}
)
public class DefaultRectangle2D extends AbstractShape implements Rectangle2D {
    static final String TYPE = "rect";
    // Starts at zero. This class adds no property-id case for it, so within this class it changes
    // only through setCornerRadius or the copy constructor.
    private float cornerRadius;

    public DefaultRectangle2D() {
        super(KindOfDrawing2D.RECTANGLE);
    }

    public DefaultRectangle2D(final DefaultRectangle2D other) {
        super(other);
        this.cornerRadius = other.cornerRadius;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
