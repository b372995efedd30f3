/*
 * Shared base for filled and stroked shapes, storing fill and stroke paint on the target and
 * remembering the named color variables they came from. Setting a fill or stroke turns the
 * variable's current color into a solid paint on the target. acceptVariableVisitor later reports
 * the stored variables, so a visitor can find them again. Getters format the paint currently on
 * the target as hex color strings.
 */
package com.taobao.tixel.content.drawing;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONType;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.impl.DocumentSupport;
import com.taobao.tixel.dom.nle.impl.canvas.AbstractShape;
import com.taobao.tixel.dom.nle.impl.canvas.DefaultSolidColor;
import com.taobao.tixel.dom.variable.ColorVariable;
import com.taobao.tixel.dom.variable.Variable;

@JSONType(typeKey = DrawingElement.TYPE_KEY)
public abstract class ShapeElement<T extends AbstractShape> extends DrawingElement<T>
{
    /**
     * Stored only after passing Variable.requireNamed, and used solely to report the bindings to a
     * VariableVisitor.
     */
    private ColorVariable fillColorVariable;
    private ColorVariable strokeColorVariable;

    protected ShapeElement(@NonNull T target)
    {
        super(target);
    }

    /**
     * Fill is reported first with slot 2, then stroke with slot 1; a shape with no variables
     * reports nothing.
     */
    @Override
    public void acceptVariableVisitor(VariableVisitor visitor)
    {
        if (null != this.fillColorVariable) {
            visitor.visitColorVariable(this, 2, this.fillColorVariable);
        }
        if (null != this.strokeColorVariable) {
            visitor.visitColorVariable(this, 1, this.strokeColorVariable);
        }
    }

    /**
     * Reads back whatever paint the target holds, whether it came from a variable or not, and
     * formats its color as hex.
     */
    public String getFill()
    {
        return DocumentSupport.toHexColorString(
            DocumentSupport.colorOf(this.target.getFillPaint()));
    }

    public String getStroke()
    {
        return DocumentSupport.toHexColorString(
            DocumentSupport.colorOf(this.target.getStrokePaint()));
    }

    public float getStrokeWidth()
    {
        return this.target.getStrokeWidth();
    }

    /**
     * A null variable leaves the current fill paint on the target untouched. Either way the
     * variable goes through Variable.requireNamed before being stored.
     */
    public void setFill(ColorVariable variable)
    {
        if (null != variable) {
            int color = variable.getColor();
            this.target.setObjectProperty(PropertyId.fillPaint, new DefaultSolidColor(color));
        }
        this.fillColorVariable = Variable.requireNamed(variable);
    }

    /**
     * Same flow as setFill, but for the stroke paint and the stroke variable.
     */
    public void setStroke(ColorVariable variable)
    {
        if (null != variable) {
            int color = variable.getColor();
            this.target.setObjectProperty(PropertyId.strokePaint, new DefaultSolidColor(color));
        }
        this.strokeColorVariable = Variable.requireNamed(variable);
    }

    public void setStrokeWidth(float strokeWidth)
    {
        this.target.setFloatProperty(PropertyId.strokeWidth, strokeWidth);
    }
}
