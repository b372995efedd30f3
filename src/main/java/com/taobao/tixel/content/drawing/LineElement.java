/*
 * Drawing element for a line, serialized with type "line". It wraps a DefaultLine2D, and its end
 * point toX/toY is read from and written to that target through property ids; fill, stroke and
 * variables come from ShapeElement.
 */
package com.taobao.tixel.content.drawing;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.impl.shape.DefaultLine2D;

@JSONType(typeName = LineElement.TYPE, serialzeFeatures = SerializerFeature.WriteClassName)
public class LineElement extends ShapeElement<DefaultLine2D>
{
    /* package */ static final String TYPE = "line";

    public LineElement()
    {
        this(new DefaultLine2D());
    }

    public LineElement(DefaultLine2D target)
    {
        super(target);
    }

    @Override
    public void acceptElementVisitor(ElementVisitor visitor)
    {
        visitor.visitLineElement(this);
    }

    /**
     * The start point is the inherited x/y, and this returns the end coordinate stored on the
     * target.
     */
    public float getToX()
    {
        return this.target.getToX();
    }

    public float getToY()
    {
        return this.target.getToY();
    }

    public void setToX(float value)
    {
        this.target.setFloatProperty(PropertyId.toX, value);
    }

    public void setToY(float value)
    {
        this.target.setFloatProperty(PropertyId.toY, value);
    }
}
