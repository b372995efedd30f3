/*
 * Wraps a text drawing node as an element that fastjson serializes with its class name under the
 * type tag "text". Alignment, font and content are read from and written into the wrapped node
 * rather than held here. The only state of its own is a string variable bound to the content.
 * acceptVariableVisitor reports that variable after the inherited ones, so substitution can
 * replace the text later.
 */
package com.taobao.tixel.content.drawing;

import android.graphics.Paint;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.impl.DocumentSupport;
import com.taobao.tixel.dom.impl.shape.DefaultText2D;
import com.taobao.tixel.dom.variable.ObjectVariable;
import com.taobao.tixel.dom.variable.Variable;

import java.util.Locale;

@JSONType(
    serialzeFeatures = {SerializerFeature.WriteClassName},
    typeName = TextElement.TYPE
)
public class TextElement extends ShapeElement<DefaultText2D> {
    // Used as the fastjson type name on this class.
    static final String TYPE = "text";

    private ObjectVariable textContentVariable;

    public TextElement() {
        this(new DefaultText2D());
    }

    public TextElement(DefaultText2D node) {
        super(node);
    }

    @Override
    public void acceptElementVisitor(ElementVisitor visitor) {
        visitor.visitTextElement(this);
    }

    @Override
    public void acceptVariableVisitor(VariableVisitor visitor) {
        super.acceptVariableVisitor(visitor);
        if (null != textContentVariable) {
            visitor.visitStringVariable(this, PropertyId.textContent, textContentVariable);
        }
    }

    public String getAlign() {
        // Lowercases the alignment enum name using the root locale, so the result does not depend
        // on the device locale. For example, CENTER becomes "center".
        return target.getTextAlign().toString().toLowerCase(Locale.ROOT);
    }

    public String[] getFontFamily() {
        String[] fontFamily = target.getFontFamily();
        // A null array and an empty array are both reported as null, so readers see a single "no
        // family" case.
        return (null != fontFamily && 0 != fontFamily.length) ? fontFamily : null;
    }

    public float getFontSize() {
        return target.getFontSize();
    }

    public int getFontWeight() {
        return target.getFontWeight();
    }

    public String getValue() {
        return target.getTextContent();
    }

    public void setAlign(String align) {
        // The string is parsed by DocumentSupport and stored as an object property, not through a
        // dedicated setter.
        Paint.Align value = DocumentSupport.parseAlign(align);
        target.setObjectProperty(PropertyId.textAlign, value);
    }

    public void setEditable(boolean editable) {
        target.setEditable(editable);
    }

    public void setFontFamily(String[] fontFamily) {
        target.setFontFamily(fontFamily);
    }

    public void setFontSize(float fontSize) {
        target.setFloatProperty(PropertyId.fontSize, fontSize);
    }

    public void setFontWeight(String fontWeight) {
        // Weight arrives as a string, for example from JSON, but is stored on the node as an
        // integer.
        int value = DocumentSupport.parseFontWeight(fontWeight);
        target.setIntegerProperty(PropertyId.fontWeight, value);
    }

    // A null value leaves the node's current text untouched. In every case, the field is
    // reassigned from Variable.requireNamed, replacing any earlier binding.
    public void setValue(@Nullable ObjectVariable<String> value) {
        if (null != value) {
            target.setObjectProperty(PropertyId.textContent, value.getValue());
        }
        this.textContentVariable = Variable.requireNamed(value);
    }
}
