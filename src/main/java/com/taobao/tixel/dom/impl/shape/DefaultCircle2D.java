/*
 * A circle drawing whose own state is just its radius. All other shape state comes from
 * AbstractShape, and fastjson writes the class under the type name "circle" so the JSON can be
 * read back as this class.
 */
package com.taobao.tixel.dom.impl.shape;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.impl.graphics.KindOfDrawing2D;
import com.taobao.tixel.dom.nle.impl.canvas.AbstractShape;

/**
 * A circle of the given radius centered on its position.
 */
@JSONType(
    typeName = DefaultCircle2D.TYPE,
    serialzeFeatures = {SerializerFeature.WriteClassName}
)
public class DefaultCircle2D extends AbstractShape {
    static final String TYPE = "circle";
    private float radius;

    public DefaultCircle2D() {
        super(KindOfDrawing2D.CIRCLE);
    }

    // Copy constructor: the superclass copies the shared shape state, then the radius is copied
    // here.
    public DefaultCircle2D(final DefaultCircle2D other) {
        super(other);
        this.radius = other.radius;
    }

    public float getRadius() {
        return radius;
    }

    // fastjson fills the radius from the JSON key "radius" through this setter. The no-arg
    // constructor leaves it at 0.
    @JSONField(name = "radius")
    public void setRadius(float radius) {
        this.radius = radius;
    }
}
