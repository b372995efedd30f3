/*
 * Holds the shared state of filled and stroked 2D shapes: a fill paint, a stroke paint and a
 * stroke width, on top of AbstractDrawing2D. Values arrive in one of two ways. During fastjson
 * parsing, the "type" key chooses one of the listed Default* shape classes and the JSON setters
 * fill the fields. Otherwise the numeric property setters handle their own ids and pass any other
 * id to the superclass.
 */
package com.taobao.tixel.dom.nle.impl.canvas;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.impl.graphics.AbstractDrawing2D;
import com.taobao.tixel.dom.impl.graphics.KindOfDrawing2D;
import com.taobao.tixel.dom.impl.shape.DefaultCircle2D;
import com.taobao.tixel.dom.impl.shape.DefaultLine2D;
import com.taobao.tixel.dom.impl.shape.DefaultPathShape2D;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;
import com.taobao.tixel.dom.impl.shape.DefaultText2D;
import com.taobao.tixel.dom.v1.canvas.Shape2D;

@JSONType(
    seeAlso = {
        DefaultRectangle2D.class,
        DefaultCircle2D.class,
        DefaultText2D.class,
        DefaultLine2D.class,
        DefaultPathShape2D.class
    },
    typeKey = "type"
)
public abstract class AbstractShape extends AbstractDrawing2D implements Shape2D
{
    // Null when the shape has no fill; setFillPaint and setObjectProperty both accept null.
    private AbstractPaint2D fillPaint;
    private AbstractPaint2D strokePaint;
    // Stays 0 until setStrokeWidth or setFloatProperty sets it.
    private float strokeWidth;

    protected AbstractShape(@KindOfDrawing2D int kind) {
        super(kind);
    }

    // Copies the paint references, not the paint objects, so both shapes hold the same paint
    // instances.
    protected AbstractShape(AbstractShape other) {
        super(other);

        this.fillPaint = other.fillPaint;
        this.strokePaint = other.strokePaint;
        this.strokeWidth = other.strokeWidth;
    }

    @JSONField(name = "fillPaint")
    @Override
    public AbstractPaint2D getFillPaint() {
        return fillPaint;
    }

    @JSONField(name = "strokePaint")
    @Override
    public AbstractPaint2D getStrokePaint() {
        return strokePaint;
    }

    @JSONField(name = "strokeWidth")
    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }

    @JSONField(name = "fillPaint")
    public void setFillPaint(@Nullable AbstractPaint2D paint) {
        this.fillPaint = paint;
    }

    // Handles strokeWidth itself and returns true; every other id goes to the superclass, whose
    // answer decides whether the property was taken.
    @Override
    public boolean setFloatProperty(int property, float value) {
        switch (property) {
            case PropertyId.strokeWidth:
                strokeWidth = value;
                return true;

            default:
                break;
        }

        return super.setFloatProperty(property, value);
    }

    // The fillPaint and strokePaint ids store the value and return true; a non-null value that is
    // not an AbstractPaint2D throws ClassCastException at the cast. Other ids fall through to the
    // superclass.
    @Override
    public boolean setObjectProperty(int property, @Nullable Object value) {
        switch (property) {
            case PropertyId.fillPaint:
                fillPaint = (AbstractPaint2D) value;
                break;

            case PropertyId.strokePaint:
                strokePaint = (AbstractPaint2D) value;
                break;

            default:
                return super.setObjectProperty(property, value);
        }

        return true;
    }

    @JSONField(name = "strokePaint")
    public void setStrokePaint(@Nullable AbstractPaint2D paint) {
        this.strokePaint = paint;
    }

    @JSONField(name = "strokeWidth")
    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }
}
