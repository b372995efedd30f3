/*
 * Holds a paster overlay's center point, scale, source URI and Z rotation, written to JSON under
 * the type name "paster". The Z rotation is kept as a UnitFloat that carries both the value and a
 * unit type. setCenterPoint, setDegree and setPasterUrl forward to the interface setters
 * setPosition, setRotationZ and setSourceUri. Both sets of names therefore write the same fields,
 * which is what lets JSON properties named either way land in one place.
 */
package com.taobao.tixel.dom.nle.impl;

import android.graphics.Point;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.UnitType;
import com.taobao.tixel.dom.v1.PasterTrack;
import com.taobao.tixel.dom.value.UnitFloat;

@JSONType(
        serialzeFeatures = {SerializerFeature.WriteClassName},
        typeName = DefaultPasterTrack.TYPE_NAME
)
public class DefaultPasterTrack extends AbstractTrack implements PasterTrack {
    static final String TYPE_NAME = "paster";
    private Point centerPoint;
    private float scale;
    private String pasterUrl;
    // The field is final and is never replaced; both setRotationZ overloads change this one
    // instance, so a UnitFloat taken from getRotationZ sees later updates.
    private final UnitFloat rotationZ = new UnitFloat();

    @Nullable
    @Override
    public Point getPosition() {
        return centerPoint;
    }

    public UnitFloat getRotationZ() {
        return rotationZ;
    }

    // Kept out of JSON because the rotation is already written once, with its unit, through
    // getRotationZ.
    @JSONField(serialize = false)
    @Override
    public float getRotationZValue() {
        return rotationZ.value;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public String getSourceUri() {
        return pasterUrl;
    }

    public void setCenterPoint(Point centerPoint) {
        this.setPosition(centerPoint);
    }

    // Always records the fixed unit code 3 alongside the angle, so a caller cannot choose the unit
    // through this path.
    public void setDegree(float degree) {
        this.setRotationZ(degree, 3);
    }

    public void setPasterUrl(String pasterUrl) {
        this.setSourceUri(pasterUrl);
    }

    @Override
    public void setPosition(Point position) {
        // The Point is held by reference, so later changes the caller makes to that Point object
        // show up in getPosition.
        centerPoint = position;
    }

    @Override
    public void setRotationZ(float rotation, @UnitType int unit) {
        rotationZ.value = rotation;
        rotationZ.type = unit;
    }

    public void setRotationZ(@Nullable UnitFloat rotation) {
        this.rotationZ.set(rotation);
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void setSourceUri(String sourceUri) {
        this.pasterUrl = sourceUri;
    }
}
