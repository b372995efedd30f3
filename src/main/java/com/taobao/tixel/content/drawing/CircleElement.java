/*
 * Exposes a DefaultCircle2D as a drawing template element, and reads and writes the radius
 * straight through to that wrapped circle. fastjson serializes it under the type name "circle" and
 * also writes the class name.
 */
package com.taobao.tixel.content.drawing;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.impl.shape.DefaultCircle2D;

@JSONType(typeName = CircleElement.TYPE, serialzeFeatures = SerializerFeature.WriteClassName)
public class CircleElement extends ShapeElement<DefaultCircle2D>
{
    /* package */ static final String TYPE = "circle";

    public CircleElement()
    {
        this(new DefaultCircle2D());
    }

    public CircleElement(DefaultCircle2D target)
    {
        super(target);
    }

    @Override
    public void acceptElementVisitor(ElementVisitor visitor)
    {
        // This double dispatch hands the visitor this element's concrete type.
        visitor.visitCircleElement(this);
    }

    public float getRadius()
    {
        return this.target.getRadius();
    }

    public void setRadius(float value)
    {
        this.target.setRadius(value);
    }
}
