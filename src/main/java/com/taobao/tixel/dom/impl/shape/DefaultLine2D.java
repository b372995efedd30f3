/*
 * Describes a line shape whose end point is stored as toX and toY, each paired with a unit code
 * that starts as pixels. The copy constructor duplicates both values and units after the
 * AbstractShape copy, and getProperty reports each as a value-and-unit pair. setFloatProperty and
 * the JSON setters change only the numeric value, so the unit stays as constructed or copied.
 */
package com.taobao.tixel.dom.impl.shape;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.UnitType;
import com.taobao.tixel.dom.impl.graphics.KindOfDrawing2D;
import com.taobao.tixel.dom.nle.impl.canvas.AbstractShape;
import com.taobao.tixel.dom.shape.Line2D;
import com.taobao.tixel.dom.value.UnitFloat;

@JSONType(
    typeName = DefaultLine2D.TYPE,
    serialzeFeatures = {SerializerFeature.WriteClassName}
)
public class DefaultLine2D extends AbstractShape implements Line2D {
    // Used as the fastjson type name, which the WriteClassName feature writes into the output so
    // that parsing can pick this class.
    static final String TYPE = "line";
    private float toX;
    private int toXUnit = UnitType.PIXEL;

    private float toY;
    private int toYUnit = UnitType.PIXEL;
    public DefaultLine2D() {
        super(KindOfDrawing2D.LINE);
    }

    public DefaultLine2D(final DefaultLine2D other) {
        super(other);
        this.toX = other.toX;
        this.toXUnit = other.toXUnit;

        this.toY = other.toY;
        this.toYUnit = other.toYUnit;
    }

    // Fills the caller's UnitFloat in place instead of allocating one. For example, toX of 12 in
    // pixels sets out.value to 12 and out.type to UnitType.PIXEL. Any other id is answered by
    // AbstractShape.
    @Override
    public boolean getProperty(int propertyId, UnitFloat out) {
        switch(propertyId) {

            case PropertyId.toX:
                out.value = this.toX;
                out.type = this.toXUnit;
                break;

            case PropertyId.toY:
                out.value = this.toY;
                out.type = this.toYUnit;
                break;

            default:
                return super.getProperty(propertyId, out);
        }

        return true;
    }

    @Override
    public final float getToX() {
        return toX;
    }

    @Override
    public final float getToY() {
        return toY;
    }

    @Override
    public boolean setFloatProperty(int propertyId, float value) {
        switch(propertyId) {

            case PropertyId.toX:
                this.toX = value;
                break;

            case PropertyId.toY:
                this.toY = value;
                break;

            default:
                return super.setFloatProperty(propertyId, value);
        }

        return true;
    }

    @JSONField(name = "toX")
    public final void setToX(float toX) {
        this.toX = toX;
    }

    @JSONField(name = "toY")
    public final void setToY(float toY) {
        this.toY = toY;
    }
}
