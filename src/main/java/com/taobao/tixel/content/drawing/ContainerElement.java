/*
 * Drawing element that groups child drawing elements, serialized with type "container". It wraps a
 * DefaultDrawingGroup2D and keeps its children as DOM child nodes. The elements array from JSON is
 * appended child by child, and getElements rebuilds an array from those nodes.
 */
package com.taobao.tixel.content.drawing;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.impl.graphics.DefaultDrawingGroup2D;

import java.util.ArrayList;

@JSONType(typeName = ContainerElement.TYPE, serialzeFeatures = SerializerFeature.WriteClassName)
public class ContainerElement extends DrawingElement<DefaultDrawingGroup2D>
{
    /* package */ static final String TYPE = "container";

    public ContainerElement()
    {
        this(new DefaultDrawingGroup2D());
    }

    public ContainerElement(DefaultDrawingGroup2D target)
    {
        super(target);
    }

    @Override
    public void acceptElementVisitor(ElementVisitor visitor)
    {
        visitor.visitContainerElement(this);
    }

    /**
     * Has no variables of its own to report, and children are not visited from here.
     */
    @Override
    public void acceptVariableVisitor(VariableVisitor visitor)
    {
    }

    /**
     * Every child node is cast to DrawingElement, so a child of any other type throws
     * ClassCastException.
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
     * Appends to any existing children rather than replacing them; a null array throws
     * NullPointerException.
     */
    @JSONField(name = "elements")
    public void setElements(DrawingElement[] elements) {
        for (DrawingElement e : elements) {
            this.appendChild(e);
        }
    }
}
