package com.taobao.tixel.dom.impl;

import com.taobao.tixel.dom.Element;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.UnitType;
import com.taobao.tixel.dom.value.UnitFloat;

/**
 * Base of the elements: a node that has none of the properties. Subclasses handle their own ids
 * and pass the rest up to here, where every id is unknown.
 */
public abstract class AbstractElement extends DefaultNode implements Element {

    @Override
    public boolean getProperty(@PropertyId int propertyId, UnitFloat value) {
        return false;
    }

    @Override
    public boolean setFloatProperty(@PropertyId int propertyId, float value) {
        return false;
    }

    @Override
    public boolean setIntegerProperty(@PropertyId int propertyId, int value) {
        return false;
    }

    @Override
    public boolean setObjectProperty(@PropertyId int propertyId, Object value) {
        return false;
    }

    @Override
    public boolean setUnitFloatProperty(@PropertyId int propertyId, float value, @UnitType int unitType) {
        return false;
    }
}
