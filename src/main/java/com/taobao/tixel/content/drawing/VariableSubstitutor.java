/*
 * Builds a fresh drawing tree from a template element tree. It copies each element's target node,
 * then overwrites properties bound to named variables with supplied values. substitute seeds a
 * stack with a new root group. Each element visit copies the node, appends the copy to the group
 * on top of the stack, makes it the current drawing, and lets the element report its variables.
 * Container visits push, visit children and pop. A variable's value is found by matching its name
 * to a parameter key and taking the value at the same index, or the parameter's default.
 */
package com.taobao.tixel.content.drawing;

import com.taobao.taopai.business.template.animation.AnimationParameter;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.Element;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.graphics.Drawing2D;
import com.taobao.tixel.dom.impl.graphics.AbstractDrawing2D;
import com.taobao.tixel.dom.impl.graphics.DefaultDrawingGroup2D;
import com.taobao.tixel.dom.impl.shape.DefaultCircle2D;
import com.taobao.tixel.dom.impl.shape.DefaultLine2D;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;
import com.taobao.tixel.dom.impl.shape.DefaultText2D;
import com.taobao.tixel.dom.nle.impl.canvas.DefaultSolidColor;
import com.taobao.tixel.dom.variable.ColorVariable;
import com.taobao.tixel.dom.variable.ObjectVariable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class substitutes the values in template with actual parameters.
 */
public class VariableSubstitutor implements ElementVisitor, VariableVisitor {
    /**
     * Open groups. The last entry is the parent that new drawings are appended to.
     */
    private final ArrayList<AbstractDrawing2D> stack = new ArrayList<>();
    /**
     * Drawing that variable callbacks write into. addDrawing sets it before asking the element for
     * its variables.
     */
    private AbstractDrawing2D currentDrawing;

    private final AnimationParameter[] parameters;
    /**
     * Indexed in parallel with parameters. It may be null or shorter than parameters.
     */
    private final Object[] values;

    private final VariableSubstitutor maskSubstitutor;

    public VariableSubstitutor(AnimationParameter[] parameters, Object[] values) {
        this(parameters, values, false);
    }

    private VariableSubstitutor(AnimationParameter[] parameters, Object[] values, boolean leaf) {
        this.parameters = parameters;
        this.values = values;
        // Only the public constructor builds a nested substitutor, and the nested one has none. So
        // masks are substituted with their own stack and state, and masks inside a mask are
        // skipped.
        this.maskSubstitutor = leaf ? null : new VariableSubstitutor(parameters, values, true);
    }

    /**
     * Stores the container just added by addDrawing, so later children are appended to it.
     */
    private void pushState() {
        stack.add(this.currentDrawing);
        this.currentDrawing = null;
    }

    private void popState() {
        // Restores the container as current. Each call pairs with the pushState in
        // visitContainerElement.
        this.currentDrawing = stack.remove(stack.size() - 1);
    }

    /**
     * After a balanced visit, the stack is empty again and currentDrawing holds the top drawing.
     * For a container, pushState keeps it at index 0 and popState restores it as current.
     */
    private AbstractDrawing2D buildDrawing(DrawingElement<?> element) {
        stack.clear();
        element.acceptElementVisitor(this);
        if (stack.isEmpty()) {
            return this.currentDrawing;
        } else {
            return stack.get(0);
        }
    }

    /**
     * Falls back to the default when values is null, too short, or holds null at i. For example,
     * with two values, index 3 yields the default.
     */
    private Object valueOrDefault(int i, Object defaultValue) {
        final Object value;
        if (null == values || values.length <= i) {
            value = defaultValue;
        } else {
            value = this.values[i];
            if (null == value) {
                return defaultValue;
            }
        }
        return value;
    }

    private void addDrawing(AbstractDrawing2D drawing, DrawingElement<?> element) {
        if (!stack.isEmpty()) {
            // An empty stack means the drawing is a root, as when building a mask, so it is not
            // appended anywhere.
            stack.get(stack.size() - 1).appendChild(drawing);
        }
        this.currentDrawing = drawing;
        element.acceptVariableVisitor(this);

        // The mask is built by the nested substitutor, so this instance's stack and currentDrawing
        // are unchanged afterwards.
        if (null != maskSubstitutor) {
            DrawingElement<?> maskElement = element.getMask();
            if (null != maskElement) {
                AbstractDrawing2D mask = maskSubstitutor.buildDrawing(maskElement);
                drawing.setObjectProperty(PropertyId.mask, mask);
            }
        }
    }

    private void visitChildren(Node parentNode) {
        for (Node node : parentNode.getChildNodes()) {
            if (node instanceof DrawingElement) {
                DrawingElement<?> element = (DrawingElement<?>) node;
                element.acceptElementVisitor(this);
            }
        }
    }

    /**
     * The first parameter whose key matches wins. If nothing matches, the result is null, and the
     * callers' type checks then skip the property.
     */
    private Object getValue(String key) {
        for (int i = 0; i < parameters.length; ++i) {
            AnimationParameter p = parameters[i];
            if (p.key.equals(key)) {
                return valueOrDefault(i, p.defaultValue);
            }
        }
        return null;
    }

    public Drawing2D substitute(Document root, DrawingDocumentElement domElement) {
        if (null != domElement) {
            stack.clear();
            // A new root group copied from the document's target serves as the sole stack entry,
            // the parent of top-level drawings.
            DefaultDrawingGroup2D out = new DefaultDrawingGroup2D(domElement.target);
            stack.add(out);
            Iterator iterator = domElement.iterator();
            while (iterator.hasNext()) {
                Node node = (Node) iterator.next();
                if (node instanceof DrawingElement) {
                    DrawingElement<?> child = (DrawingElement<?>) node;
                    child.acceptElementVisitor(this);
                }
            }
            return out;
        }
        return null;
    }

    @Override
    public void visitCircleElement(CircleElement element) {
        DefaultCircle2D display = new DefaultCircle2D(element.target);
        addDrawing(display, element);
    }

    @Override
    public void visitColorVariable(Element protoElement, int propertyId, ColorVariable colorVariable) {
        Object result = getValue(colorVariable.getName());
        // Only an Integer result replaces the property, wrapped as a solid color. Any other result
        // keeps the value copied from the template.
        if (result instanceof Integer) {
            DefaultSolidColor paint = new DefaultSolidColor((Integer) result);
            currentDrawing.setObjectProperty(propertyId, paint);
        }
    }

    @Override
    public void visitContainerElement(ContainerElement element) {
        DefaultDrawingGroup2D container = new DefaultDrawingGroup2D(element.target);
        addDrawing(container, element);
        // Pushing after addDrawing makes this container the parent of its children.
        pushState();
        visitChildren(element);
        popState();
    }

    @Override
    public void visitDocumentElement(DrawingDocumentElement element) {
        visitChildren(element);
    }

    @Override
    public void visitLineElement(LineElement element) {
        final DefaultLine2D display = new DefaultLine2D(element.target);
        addDrawing(display, element);
    }

    @Override
    public void visitRectangleElement(RectangleElement element) {
        final DefaultRectangle2D display = new DefaultRectangle2D(element.target);
        addDrawing(display, element);
    }

    @Override
    public void visitStringVariable(Element element, int propertyId, ObjectVariable<String> stringVariable) {
        Object result = getValue(stringVariable.getName());
        // Only a String result is applied. A missing key or any other type keeps the template's
        // copied value.
        if (result instanceof String) {
            currentDrawing.setObjectProperty(propertyId, result);
        }
    }

    @Override
    public void visitTextElement(TextElement element) {
        final DefaultText2D display = new DefaultText2D(element.target);
        addDrawing(display, element);
    }

}
