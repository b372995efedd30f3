/*
 * Describes a text shape: its content, font weight, size, font family list and style, whether it
 * is editable, its alignment and a text transform. These fields can be written by fastjson through
 * the annotated setters, by the property-id methods for floats, ints and objects, or copied from
 * another instance, and every route writes the same fields. The font family is kept non-null by
 * swapping in a shared empty array whenever null arrives, so readers can iterate it without a null
 * check.
 */
package com.taobao.tixel.dom.impl.shape;

import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.impl.graphics.KindOfDrawing2D;
import com.taobao.tixel.dom.nle.impl.canvas.AbstractShape;
import com.taobao.tixel.dom.shape.Text2D;
import com.taobao.tixel.dom.text.FontStyle;
import com.taobao.tixel.dom.text.FontWeight;
import com.taobao.tixel.dom.text.TextTransform;

@JSONType(
    typeName = DefaultText2D.TYPE,
    serialzeFeatures = {
        SerializerFeature.WriteClassName,
    }
)
public class DefaultText2D extends AbstractShape implements Text2D {
    // Shared by all instances to mean no font families. Because it has zero length, it has no
    // elements that could be changed.
    private static final String[] EMPTY_STRING_ARRAY = {};
    public static final String TYPE = "text";
    private String textContent;
    // Defaults are normal weight, size zero, no families, normal style, not editable, centered
    // alignment and no transform.
    private int fontWeight = FontWeight.NORMAL;
    private float fontSize;
    private String[] fontFamily = EMPTY_STRING_ARRAY;
    private FontStyle fontStyle = FontStyle.normal;
    private boolean editable = false;
    private Paint.Align textAlign = Paint.Align.CENTER;
    private TextTransform textTransform = TextTransform.NONE;

    public DefaultText2D() {
        super(KindOfDrawing2D.TEXT);
    }

    // Copies references, so the fontFamily array is shared with other, and a later change to its
    // elements shows in both instances.
    public DefaultText2D(final DefaultText2D other) {
        super(other);
        this.textContent = other.textContent;

        this.fontWeight = other.fontWeight;
        this.fontSize = other.fontSize;
        this.fontFamily = other.fontFamily;
        this.fontStyle = other.fontStyle;
        this.editable = other.editable;
        this.textAlign = other.textAlign;
        this.textTransform = other.textTransform;
    }

    @Override
    public boolean editable() {
        return editable;
    }

    @Override
    public final String[] getFontFamily() {
        return fontFamily;
    }

    @Override
    public float getFontSize() {
        return fontSize;
    }

    @Override
    public FontStyle getFontStyle() {
        return fontStyle;
    }

    @Override
    public final int getFontWeight() {
        return fontWeight;
    }

    @Override
    @NonNull
    public final Paint.Align getTextAlign() {
        return textAlign;
    }

    @Override
    public final String getTextContent() {
        return textContent;
    }

    @NonNull
    public TextTransform getTextTransform() {
        return this.textTransform;
    }

    @JSONField(name = "editable")
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    // Only fontSize is handled here; any other float id goes to AbstractShape, and the result says
    // whether some level stored it.
    @Override
    public boolean setFloatProperty(int propertyId, float value) {
        switch(propertyId) {

            case PropertyId.fontSize:
                this.fontSize = value;
                return true;

            default:
                return super.setFloatProperty(propertyId, value);
        }
    }

    // Null becomes the shared empty array, so getFontFamily never returns null. A non-null array
    // is stored by reference.
    @JSONField(name = "fontFamily")
    public void setFontFamily(@Nullable String[] fontFamily) {
        if (null == fontFamily) {
            fontFamily = EMPTY_STRING_ARRAY;
        }

        this.fontFamily = fontFamily;
    }

    @JSONField(name = "fontSize")
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    @JSONField(name = "fontStyle")
    public void setFontStyle(@NonNull FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }

    @JSONField(name = "fontWeight")
    public final void setFontWeight(@FontWeight int fontWeight) {
        this.fontWeight = fontWeight;
    }

    // Stores fontWeight without checking it against the FontWeight values. Other int ids go to
    // AbstractShape.
    @Override
    public boolean setIntegerProperty(int propertyId, int value) {
        switch(propertyId) {

            case PropertyId.fontWeight:
                this.fontWeight = value;
                return true;

            default:
                return super.setIntegerProperty(propertyId, value);
        }
    }

    // Returns true for text alignment, font family and text content. A value of the wrong type
    // throws ClassCastException from its cast. A null font family is replaced by the empty array,
    // while a null alignment or content is stored as null.
    @Override
    public boolean setObjectProperty(int propertyId, @Nullable Object value) {
        switch(propertyId) {

            case PropertyId.textAlign:
                this.textAlign = (Paint.Align)value;
                break;

            case PropertyId.fontFamily:
                if (null != value) {
                    String[] names = (String[])value;
                    value = names;
                } else {
                    value = EMPTY_STRING_ARRAY;
                }
                this.fontFamily = (String[])value;
                break;

            case PropertyId.textContent:
                this.textContent = (String)value;
                break;

            default:
                return super.setObjectProperty(propertyId, value);
        }

        return true;
    }

    @JSONField(name = "textAlign")
    public final void setTextAlign(@NonNull Paint.Align textAlign) {
        this.textAlign = textAlign;
    }

    public final void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    @JSONField(name = "textTransform")
    public void setTextTransform(@NonNull TextTransform textTransform) {
        this.textTransform = textTransform;
    }
}
