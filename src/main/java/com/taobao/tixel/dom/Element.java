package com.taobao.tixel.dom;

import com.taobao.tixel.dom.value.UnitFloat;

/**
 * A node with properties addressed by {@link PropertyId}. Each setter returns true when the
 * element has the property.
 */
public interface Element extends Node {

    boolean getProperty(@PropertyId int propertyId, UnitFloat value);

    boolean setFloatProperty(@PropertyId int propertyId, float value);

    boolean setIntegerProperty(@PropertyId int propertyId, int value);

    boolean setObjectProperty(@PropertyId int propertyId, Object value);

    boolean setUnitFloatProperty(@PropertyId int propertyId, float value, @UnitType int unitType);
}
