/*
 * Base of the JSON-bound drawing elements, each wrapping an AbstractDrawing2D target that holds
 * the real properties. Getters read from the target, and setters write through its typed property
 * ids, so the element keeps no copy of alpha, size, position or anchor. fastjson picks the
 * concrete subclass from the "type" field, using the classes listed in seeAlso. Subclasses say how
 * they are visited, through acceptElementVisitor for structure and acceptVariableVisitor for bound
 * variables.
 */
package com.taobao.tixel.content.drawing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.graphics.Drawing2D;
import com.taobao.tixel.dom.impl.AbstractElement;
import com.taobao.tixel.dom.impl.graphics.AbstractDrawing2D;

/**
 * Deserialization can only produce the subclasses listed here for a "type" value.
 */
@JSONType(typeKey = DrawingElement.TYPE_KEY, seeAlso ={
    LineElement.class,
    CircleElement.class,
    ContainerElement.class,
    RectangleElement.class,
    TextElement.class,
})
public abstract class DrawingElement<T extends AbstractDrawing2D> extends AbstractElement {
    /* package */ static final String TYPE_KEY = "type";

    // Holds all drawable state; the element object is only an adapter over it.
    protected final T target;

    // Kept alongside the target's mask property so getMask can return the element wrapper rather
    // than the raw drawing.
    private DrawingElement<?> mask;

    protected DrawingElement(@NonNull T target)
    {
        this.target = target;
    }

    public abstract void acceptElementVisitor(ElementVisitor visitor);

    public abstract void acceptVariableVisitor(VariableVisitor visitor);

    public float getAlpha()
    {
        return this.target.getAlpha();
    }

    // Returns null when both coordinates are 0, so a default anchor is left out of the JSON
    // output, which skips null values by default.
    @JSONField(name = "anchorPoint")
    @Nullable
    public float [] getAnchorPoint()
    {
        float anchorPointX = this.target.getAnchorPointX();
        float anchorPointY = this.target.getAnchorPointY();
        if (0 != anchorPointX || 0 != anchorPointY) {
            return new float[]{anchorPointX, anchorPointY};
        }
        else {
            return null;
        }
    }

    public float getHeight()
    {
        return this.target.getHeight();
    }

    public DrawingElement<? extends Drawing2D> getMask()
    {
        return this.mask;
    }

    public float getWidth()
    {
        return this.target.getWidth();
    }

    public float getX()
    {
        return this.target.getX();
    }

    public float getY()
    {
        return this.target.getY();
    }

    public void setAlpha(float alpha)
    {
        this.target.setFloatProperty(PropertyId.alpha, alpha);
    }

    // A null array resets both coordinates to 0, and an array shorter than two entries throws
    // ArrayIndexOutOfBoundsException.
    @JSONField(name = "anchorPoint")
    public void setAnchorPoint(@Nullable float[] anchorPoint)
    {
        float anchorPointX = anchorPoint != null ? anchorPoint[0] : 0;
        float anchorPointY = anchorPoint != null ? anchorPoint[1] : 0;
        this.target.setFloatProperty(PropertyId.anchorPointX, anchorPointX);
        this.target.setFloatProperty(PropertyId.anchorPointY, anchorPointY);
    }

    @JSONField(name = "animation")
    public void setAnimation(Animation[] animations)
    {
        target.setAnimation(animations);
    }

    public void setHeight(float height)
    {
        this.target.setFloatProperty(PropertyId.height, height);
    }

    // Sets both the wrapper reference and the target's mask property; a null mask throws
    // NullPointerException when mask.target is read.
    public final void setMask(@NonNull DrawingElement mask)
    {
        this.mask = mask;
        this.target.setObjectProperty(PropertyId.mask, mask.target);
    }

    // Accepts the "type" value that also selects the subclass and discards it, since the class
    // itself stands for the type.
    public final void setType(String type)
    {
    }

    // Unit conversion and the returned success flag both come from the target.
    @Override
    public boolean setUnitFloatProperty(int property, float value, int units)
    {
        return this.target.setUnitFloatProperty(property, value, units);
    }

    public void setWidth(float width)
    {
        this.target.setFloatProperty(PropertyId.width, width);
    }

    public void setX(float x)
    {
        this.target.setFloatProperty(PropertyId.x, x);
    }

    public void setY(float y)
    {
        this.target.setFloatProperty(PropertyId.y, y);
    }
}
