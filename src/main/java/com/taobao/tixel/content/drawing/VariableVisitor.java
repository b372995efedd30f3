package com.taobao.tixel.content.drawing;

import com.taobao.tixel.dom.Element;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.variable.ColorVariable;
import com.taobao.tixel.dom.variable.ObjectVariable;

/**
 * Visits the named variables of a template element, with the property each one sets.
 */
public interface VariableVisitor
{
    void visitColorVariable(Element element, @PropertyId int propertyId, ColorVariable variable);

    void visitStringVariable(Element element, @PropertyId int propertyId, ObjectVariable<String> variable);
}
