/*
 * Converts a tree of drawing nodes into a matching tree of drawing elements. Each visit stores its
 * result in a field, and the caller reads that field right after the visit returns. createDocument
 * treats the root as a group and wraps it in a document element. appendChildren then visits each
 * child, attaches the child's mask element if one resolves, and appends the child to the parent.
 * Masks are built by a separate nested creator, so building a mask does not overwrite the element
 * this creator is assembling.
 */
package com.taobao.tixel.content.drawing;

import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.Reference;
import com.taobao.tixel.dom.graphics.Drawing2D;
import com.taobao.tixel.dom.impl.graphics.AbstractDrawing2D;
import com.taobao.tixel.dom.impl.graphics.DefaultDrawingGroup2D;
import com.taobao.tixel.dom.impl.graphics.DrawingVisitor;
import com.taobao.tixel.dom.impl.shape.DefaultCircle2D;
import com.taobao.tixel.dom.impl.shape.DefaultLine2D;
import com.taobao.tixel.dom.impl.shape.DefaultPathShape2D;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;
import com.taobao.tixel.dom.impl.shape.DefaultText2D;

public class TemplateCreator implements DrawingVisitor {
    /**
     * Result of the most recent visit. Every visit method overwrites it.
     */
    private DrawingElement<?> element;
    private final TemplateCreator maskCreator;

    public TemplateCreator() {
        this(false);
    }

    private TemplateCreator(boolean leaf) {
        // Only the public constructor's instance gets a nested mask creator, and that nested one
        // gets none, which stops construction from recursing. Inside a mask, child nodes are never
        // given masks.
        this.maskCreator = leaf ? null : new TemplateCreator(true);
    }

    /**
     * Returns null if the node has no mask reference, if the reference resolves to null, or if
     * this is the nested creator.
     */
    private DrawingElement<?> buildMaskElement(AbstractDrawing2D node) {
        final Reference maskRef = node.getMask();
        final AbstractDrawing2D mask;

        if (null != maskRef) {
            mask = (AbstractDrawing2D) maskRef.get();
            if (mask != null && null != maskCreator) {
                maskCreator.visitDrawing2D(mask);
                return maskCreator.element;
            }
        }

        return null;
    }

    private void appendChildren(DrawingElement<?> element, DefaultDrawingGroup2D node) {
        for (Node child: node.getChildNodes()) {
            visitDrawing2D((AbstractDrawing2D) child);
            // A group child's visit rewrites element once per grandchild, but visitDrawingGroup2D
            // sets it to the container last. So here element is always this child's element. The
            // parameter named element is the parent.
            DrawingElement<?> mask = buildMaskElement(this.element.target);
            if (mask != null) {
                this.element.setMask(mask);
            }
            element.appendChild(this.element);
        }
    }

    public DrawingDocumentElement createDocument(Drawing2D node) {
        // A root that is not a DefaultDrawingGroup2D fails with ClassCastException.
        DefaultDrawingGroup2D g = (DefaultDrawingGroup2D) node;
        DrawingDocumentElement e = new DrawingDocumentElement(g);
        appendChildren(e, g);
        return e;
    }

    @Override
    public void visitCircle2D(DefaultCircle2D node) {
        element = new CircleElement(node);
    }

    @Override
    public void visitDrawing2D(AbstractDrawing2D node) {
        DrawingVisitor.super.visitDrawing2D(node);
    }

    @Override
    public void visitDrawingGroup2D(DefaultDrawingGroup2D node) {
        DrawingElement e = new ContainerElement(node);
        appendChildren(e, node);
        this.element = e;
    }

    @Override
    public void visitGenericDrawing2D(AbstractDrawing2D node) {
        // Generic drawings and path shapes have no element type, so visiting one aborts the whole
        // conversion.
        throw new UnsupportedOperationException();
    }

    @Override
    public void visitLine2D(DefaultLine2D node) {
        element = new LineElement(node);
    }

    @Override
    public void visitPathShape2D(DefaultPathShape2D node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void visitRectangle2D(DefaultRectangle2D node) {
        element = new RectangleElement(node);
    }

    @Override
    public void visitText2D(DefaultText2D node) {
        element = new TextElement(node);
    }
}
