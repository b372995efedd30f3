/*
 * Root element of a drawing document, wrapping a DefaultDrawingGroup2D. It also carries document
 * metadata: a duration, author, description, name and three maps of parameter types, names and
 * defaults. Child elements live as DOM child nodes, and the "elements" array is appended one
 * element at a time. @Keep keeps the class from being stripped, since JSON binding reaches these
 * fields by reflection.
 */
package com.taobao.tixel.content.drawing;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.taobao.taopai.business.template.animation.AnimationParameter;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.impl.graphics.DefaultDrawingGroup2D;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@Keep
public class DrawingDocumentElement extends DrawingElement<DefaultDrawingGroup2D>
{
    public float duration;

    public String author;
    public String desc;
    public String name;

    /**
     * LinkedHashMap keeps the JSON key order when the entries are iterated.
     */
    public LinkedHashMap<String, AnimationParameter.Type> paramsTypes;
    public LinkedHashMap<String, String> paramsName;
    public LinkedHashMap<String, String> defaultParams;

    public DrawingDocumentElement()
    {
        this(new DefaultDrawingGroup2D());
    }

    public DrawingDocumentElement(DefaultDrawingGroup2D target)
    {
        super(target);
    }

    @Override
    public void acceptElementVisitor(ElementVisitor visitor)
    {
        visitor.visitDocumentElement(this);
    }

    /**
     * Reports no variables itself, and child elements are not visited from here.
     */
    @Override
    public void acceptVariableVisitor(VariableVisitor visitor)
    {
    }

    /**
     * Casts every child node to DrawingElement, so a foreign child node throws ClassCastException.
     */
    public DrawingElement[] getElements()
    {
        ArrayList<DrawingElement> elements = new ArrayList<>();
        for (Node node : getChildNodes()) {
            elements.add((DrawingElement) node);
        }
        return elements.toArray(new DrawingElement[0]);
    }

    /**
     * Appends after any existing children; a null array throws NullPointerException.
     */
    @JSONField(name = "elements")
    public void setElements(DrawingElement[] elements)
    {
        for (DrawingElement e : elements) {
            this.appendChild(e);
        }
    }
}
