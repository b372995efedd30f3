/*
 * Base of every 2D drawing element, holding the placement, size, rotation, scale, opacity,
 * keyframe animations and optional mask shared by shapes and groups. Values arrive either through
 * the fastjson setters, which name each JSON key, or through the PropertyId-keyed setters, and
 * both write the same fields. x and y also carry a unit that only the unit-aware property calls
 * read or write. A drawing is its own Reference, so it can be stored directly as another drawing's
 * mask.
 */
package com.taobao.tixel.dom.impl.graphics;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.content.drawing.Animation;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.Reference;
import com.taobao.tixel.dom.graphics.Drawing2D;
import com.taobao.tixel.dom.impl.AbstractElement;
import com.taobao.tixel.dom.nle.impl.canvas.AbstractShape;
import com.taobao.tixel.dom.value.UnitFloat;

/**
 * fastjson writes each drawing's class name under the type key and consults the seeAlso subclasses
 * when reading it back, so a mixed array of drawings can be read back as the right classes.
 */
@JSONType(
        seeAlso = {AbstractShape.class, DefaultDrawingGroup2D.class},
        serialzeFeatures = {SerializerFeature.WriteClassName},
        typeKey = "type")
public abstract class AbstractDrawing2D extends AbstractElement implements Reference<AbstractDrawing2D>, Drawing2D
{
    public static final String TYPE_KEY = "type";
    // Fixed at construction and left out of JSON output.
    @JSONField(serialize = false)
    @KindOfDrawing2D
    public final int kind;

    // 定位
    private float x;
    private float y;
    // Unit codes for x and y; setX, setY and setFloatProperty leave them unchanged, so only
    // setUnitFloatProperty alters them.
    private int xUnit;
    private int yUnit;

    private float anchorPointX = 0;
    private float anchorPointY = 0;

    private float width;
    private float height;

    private float rotation = 0;
    // Unlike alpha, scale has no initializer and is 0 until set.
    private float scale;
    private float alpha = 1; // 透明度

    private Animation[] animation;

    /**
     * An optional mask for this drawing.
     */
    private Reference<? extends AbstractDrawing2D> mask;

    protected AbstractDrawing2D(@KindOfDrawing2D int kind) {
        this.kind = kind;
    }

    // Copies every field except mask, so the copy starts unmasked; the animation array is shared
    // rather than duplicated, so changing its elements affects both drawings.
    protected AbstractDrawing2D(AbstractDrawing2D template) {
        this.kind = template.kind;

        this.x = template.x;
        this.xUnit = template.xUnit;
        this.y = template.y;
        this.yUnit = template.yUnit;
        this.anchorPointX = template.anchorPointX;
        this.anchorPointY = template.anchorPointY;
        this.width = template.width;
        this.height = template.height;
        this.rotation = template.rotation;
        this.scale = template.scale;
        this.alpha = template.alpha;
        this.animation = template.animation;
    }

    @Override
    @JSONField(serialize = false)
    public AbstractDrawing2D get() {
        return this;
    }

    @Override
    public final float getAlpha() {
        return alpha;
    }

    @Override
    public float getAnchorPointX() {
        return anchorPointX;
    }

    @Override
    public float getAnchorPointY() {
        return anchorPointY;
    }

    @Nullable
    @JSONField(name = "animation")
    public Animation[] getAnimation() {
        return animation;
    }

    @Override
    public final float getHeight() {
        return height;
    }

    @Override
    public Reference<? extends AbstractDrawing2D> getMask() {
        return mask;
    }

    @Override
    public boolean getProperty(int propertyName, UnitFloat value) {
        switch (propertyName) {
            case PropertyId.x:
                value.value = x;
                value.type = xUnit;
                return true;
            case PropertyId.y:
                value.value = y;
                value.type = yUnit;
                return true;
        }

        return super.getProperty(propertyName, value);
    }

    public final float getRotation() {
        return rotation;
    }

    public final float getScale() {
        return scale;
    }

    @Override
    public final float getWidth() {
        return width;
    }

    @Override
    public final float getX() {
        return x;
    }

    @Override
    public final float getY() {
        return y;
    }

    @JSONField(name = "alpha")
    public final void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @JSONField(name = "animation")
    public void setAnimation(@Nullable Animation[] animation) {
        this.animation = animation;
    }

    @Override
    public boolean setFloatProperty(int propertyName, float value) {
        switch (propertyName) {
            case PropertyId.x:
                this.x = value;
                return true;
            case PropertyId.y:
                this.y = value;
                return true;
            case PropertyId.width:
                this.width = value;
                return true;
            case PropertyId.height:
                this.height = value;
                return true;
            case PropertyId.alpha:
                this.alpha = value;
                return true;
            case PropertyId.anchorPointX:
                this.anchorPointX = value;
                return true;
            case PropertyId.anchorPointY:
                this.anchorPointY = value;
                return true;
        }
        return super.setFloatProperty(propertyName, value);
    }

    @JSONField(name = "height")
    public void setHeight(float height) {
        this.height = height;
    }

    @JSONField(name = "mask")
    public void setMask(AbstractDrawing2D mask) {
        this.mask = mask;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean setObjectProperty(int propertyName, Object value) {
        switch (propertyName) {
            case PropertyId.mask:
                // A value that is not a Reference throws ClassCastException here; the drawing type
                // inside the reference is not checked at this point.
                this.mask = (Reference<? extends AbstractDrawing2D>)value;
                return true;
        }
        return super.setObjectProperty(propertyName, value);
    }

    @JSONField(name = "rotation")
    public final void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @JSONField(name = "scale")
    public final void setScale(float scale) {
        this.scale = scale;
    }
    // Ignores its argument; the type key holds the class name handled by the JSONType settings on
    // this class.
    public final void setType(String type) {

    }

    @Override
    public boolean setUnitFloatProperty(int propertyName, float value, int unitType) {
        switch (propertyName) {
            case PropertyId.x:
                this.x = value;
                this.xUnit = unitType;
                return true;
            case PropertyId.y:
                this.y = value;
                this.yUnit = unitType;
                return true;
        }
        return super.setUnitFloatProperty(propertyName, value, unitType);
    }

    @JSONField(name = "width")
    public void setWidth(float width) {
        this.width = width;
    }

    @JSONField(name = "x")
    public final void setX(float x) {
        this.x = x;
    }

    @JSONField(name = "y")
    public final void setY(float y) {
        this.y = y;
    }
}
