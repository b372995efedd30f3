package com.taobao.tixel.dom.impl.graphics;

import com.taobao.tixel.dom.impl.shape.DefaultCircle2D;
import com.taobao.tixel.dom.impl.shape.DefaultLine2D;
import com.taobao.tixel.dom.impl.shape.DefaultPathShape2D;
import com.taobao.tixel.dom.impl.shape.DefaultRectangle2D;
import com.taobao.tixel.dom.impl.shape.DefaultText2D;

/**
 * Visits drawings by kind. The defaults are the helpers of {@link DrawingVisitor$$CC}: dispatch on
 * the kind, visit a group's children, hand each shape to visitGenericDrawing2D, which ignores it.
 */
public interface DrawingVisitor {

    default void visitDrawing2D(AbstractDrawing2D drawing) {
        DrawingVisitor$$CC.dispatchDrawing2D(this, drawing);
    }

    default void visitGenericDrawing2D(AbstractDrawing2D drawing) {
        DrawingVisitor$$CC.ignoreDrawing2D(this, drawing);
    }

    default void visitDrawingGroup2D(DefaultDrawingGroup2D group) {
        DrawingVisitor$$CC.visitGroupChildren(this, group);
    }

    default void visitText2D(DefaultText2D text) {
        DrawingVisitor$$CC.visitGenericText2D(this, text);
    }

    default void visitPathShape2D(DefaultPathShape2D pathShape) {
        DrawingVisitor$$CC.visitGenericPathShape2D(this, pathShape);
    }

    default void visitRectangle2D(DefaultRectangle2D rectangle) {
        DrawingVisitor$$CC.visitGenericRectangle2D(this, rectangle);
    }

    default void visitCircle2D(DefaultCircle2D circle) {
        DrawingVisitor$$CC.visitGenericCircle2D(this, circle);
    }

    default void visitLine2D(DefaultLine2D line) {
        DrawingVisitor$$CC.visitGenericLine2D(this, line);
    }
}
