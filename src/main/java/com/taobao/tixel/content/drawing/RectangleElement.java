/*
 * Drawing element for a rectangle, serialized with type "rect". It wraps a DefaultRectangle2D and
 * adds a corner radius on top of ShapeElement's fill and stroke.
 */
package com.taobao.tixel.content.drawing;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;

@JSONType(typeName = RectangleElement.TYPE, serialzeFeatures = SerializerFeature.WriteClassName)
public class RectangleElement extends ShapeElement<DefaultRectangle2D>
{
    /* package */ static final String TYPE = "rect";

    public RectangleElement()
    {
        this(new DefaultRectangle2D());
    }

    public RectangleElement(DefaultRectangle2D target)
    {
        super(target);
    }

    @Override
    public void acceptElementVisitor(ElementVisitor visitor)
    {
        visitor.visitRectangleElement(this);
    }

    public float getCornerRadius()
    {
        return this.target.getCornerRadius();
    }

    /**
     * Calls the target's own setter rather than setFloatProperty, unlike the other property
     * setters here.
     */
    public void setCornerRadius(float value)
    {
        this.target.setCornerRadius(value);
    }
}
