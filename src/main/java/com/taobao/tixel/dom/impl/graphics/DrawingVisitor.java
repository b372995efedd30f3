/*
 * Walks a drawing tree by double dispatch: visitDrawing2D reads the drawing's kind and calls the
 * matching typed method. A group's default sends each child back through visitDrawing2D, so the
 * walk recurses. An implementation overrides only what it needs. Overriding visitGenericDrawing2D
 * catches all five shape kinds at once. Overriding visitDrawingGroup2D without calling
 * visitGroupChildren stops descent below that group.
 */
package com.taobao.tixel.dom.impl.graphics;

import android.support.annotation.NonNull;

import com.taobao.tixel.dom.impl.DefaultNode;
import com.taobao.tixel.dom.impl.shape.DefaultCircle2D;
import com.taobao.tixel.dom.impl.shape.DefaultLine2D;
import com.taobao.tixel.dom.impl.shape.DefaultPathShape2D;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;
import com.taobao.tixel.dom.impl.shape.DefaultText2D;

/**
 * Visits drawings by kind. The defaults are the static helpers below: dispatch on
 * the kind, visit a group's children, hand each shape to visitGenericDrawing2D, which ignores it.
 */
public interface DrawingVisitor {

    default void visitDrawing2D(AbstractDrawing2D drawing) {
        dispatchDrawing2D(this, drawing);
    }

    /**
     * Only the five shape kinds reach this method, through their visitGeneric helpers; a group
     * never does, so a group is seen only in visitDrawingGroup2D.
     */
    default void visitGenericDrawing2D(AbstractDrawing2D drawing) {
        ignoreDrawing2D(this, drawing);
    }

    default void visitDrawingGroup2D(DefaultDrawingGroup2D group) {
        visitGroupChildren(this, group);
    }

    default void visitText2D(DefaultText2D text) {
        visitGenericText2D(this, text);
    }

    default void visitPathShape2D(DefaultPathShape2D pathShape) {
        visitGenericPathShape2D(this, pathShape);
    }

    default void visitRectangle2D(DefaultRectangle2D rectangle) {
        visitGenericRectangle2D(this, rectangle);
    }

    default void visitCircle2D(DefaultCircle2D circle) {
        visitGenericCircle2D(this, circle);
    }

    default void visitLine2D(DefaultLine2D line) {
        visitGenericLine2D(this, line);
    }


    /**
     * Dispatches to the visit method that matches the drawing's kind.
     */
    public static void dispatchDrawing2D(@NonNull DrawingVisitor visitor, AbstractDrawing2D drawing2D) {
        // A kind outside the six constants matches no case and the drawing is skipped without
        // notice. Each cast relies on the kind agreeing with the class; a drawing whose kind is
        // TEXT but which is not a DefaultText2D throws ClassCastException.
        switch (drawing2D.kind) {
            case KindOfDrawing2D.TEXT:
                visitor.visitText2D((DefaultText2D) drawing2D);
                break;
            case KindOfDrawing2D.PATH_SHAPE:
                visitor.visitPathShape2D((DefaultPathShape2D) drawing2D);
                break;
            case KindOfDrawing2D.RECTANGLE:
                visitor.visitRectangle2D((DefaultRectangle2D) drawing2D);
                break;
            case KindOfDrawing2D.CIRCLE:
                visitor.visitCircle2D((DefaultCircle2D) drawing2D);
                break;
            case KindOfDrawing2D.LINE:
                visitor.visitLine2D((DefaultLine2D) drawing2D);
                break;
            case KindOfDrawing2D.GROUP:
                visitor.visitDrawingGroup2D((DefaultDrawingGroup2D) drawing2D);
                break;

        }
    }

    /**
     * Deliberately empty: it ends the chain for shapes when visitGenericDrawing2D is not
     * overridden.
     */
    public static void ignoreDrawing2D(DrawingVisitor visitor, AbstractDrawing2D drawing) {
    }

    public static void visitGenericText2D(DrawingVisitor visitor, DefaultText2D text) {
        visitor.visitGenericDrawing2D(text);
    }

    public static void visitGenericPathShape2D(DrawingVisitor visitor, DefaultPathShape2D pathShape) {
        visitor.visitGenericDrawing2D(pathShape);
    }

    public static void visitGenericRectangle2D(DrawingVisitor visitor, DefaultRectangle2D rectangle) {
        visitor.visitGenericDrawing2D(rectangle);
    }

    public static void visitGenericCircle2D(DrawingVisitor visitor, DefaultCircle2D circle) {
        visitor.visitGenericDrawing2D(circle);
    }

    public static void visitGroupChildren(DrawingVisitor visitor, DefaultDrawingGroup2D group) {
        // Every child must be an AbstractDrawing2D or the cast throws. Children go through
        // visitor.visitDrawing2D rather than straight to dispatchDrawing2D, so an override of
        // visitDrawing2D also sees nested drawings. Each level of group nesting adds stack frames.
        for (DefaultNode child : group.getChildNodes()) {
            visitor.visitDrawing2D((AbstractDrawing2D)child);
        }
    }

    public static void visitGenericLine2D(DrawingVisitor visitor, DefaultLine2D line) {
        visitor.visitGenericDrawing2D(line);
    }
}
