package com.taobao.tixel.content.drawing;

/**
 * Visits the elements of a drawing template by type.
 */
public interface ElementVisitor
{
    void visitCircleElement(CircleElement element);

    void visitContainerElement(ContainerElement element);

    void visitDocumentElement(DrawingDocumentElement element);

    void visitLineElement(LineElement element);

    void visitRectangleElement(RectangleElement element);

    void visitTextElement(TextElement element);
}
