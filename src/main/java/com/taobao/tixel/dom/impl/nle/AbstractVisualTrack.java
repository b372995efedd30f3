/*
 * Holds the 2D placement of a visual track (position, size, rotation and pivot) as plain floats,
 * on top of the timing fields kept by AbstractTrack. Values arrive either through the named
 * setters, which fastjson binds to JSON keys of the same names, or through setFloatProperty, which
 * maps property ids onto the same fields and passes unknown ids up the class chain. Both routes
 * write the same storage.
 */
package com.taobao.tixel.dom.impl.nle;

import com.alibaba.fastjson.annotation.JSONField;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.nle.VisualTrack;
import com.taobao.tixel.dom.nle.impl.AbstractTrack;

/**
 * Base class for visual tracks
 */
public abstract class AbstractVisualTrack extends AbstractTrack implements VisualTrack {
    /**
     * No setter or property case clamps or validates these values, and all seven start at zero,
     * including width and height.
     */
    private float positionX;
    private float positionY;
    private float width;
    private float height;
    private float rotation;
    private float pivotX;
    private float pivotY;

    @Override
    public final float getPositionX() {
        return positionX;
    }

    @Override
    public float getPositionY() {
        return positionY;
    }

    @Override
    public final float getWidth() {
        return width;
    }

    @Override
    public final float getHeight() {
        return height;
    }

    @Override
    public final float getRotation() {
        return rotation;
    }

    @Override
    public final float getPivotX() {
        return pivotX;
    }

    @Override
    public final float getPivotY() {
        return pivotY;
    }

    @JSONField(name = "positionX")
    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    @JSONField(name = "positionY")
    public final void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    @JSONField(name = "width")
    public final void setWidth(float width) {
        this.width = width;
    }

    @JSONField(name = "height")
    public final void setHeight(float height) {
        this.height = height;
    }

    @JSONField(name = "rotation")
    public final void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @JSONField(name = "pivotX")
    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    @JSONField(name = "pivotY")
    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    /**
     * Returns true when the id names one of the seven placement fields. Otherwise the result comes
     * from AbstractTrack, which covers start time, in point and out point before deferring further
     * up.
     */
    @Override
    public boolean setFloatProperty(@PropertyId int propertyId, float value) {
        switch(propertyId) {

            case PropertyId.width:
                this.width = value;
                break;

            case PropertyId.height:
                this.height = value;
                break;

            case PropertyId.positionX:
                this.positionX = value;
                break;

            case PropertyId.positionY:
                this.positionY = value;
                break;

            case PropertyId.rotation:
                this.rotation = value;
                break;

            case PropertyId.pivotX:
                this.pivotX = value;
                break;

            case PropertyId.pivotY:
                this.pivotY = value;
                break;

            default:
                // A subclass that handles its own ids first and then calls this method reaches
                // every level of the chain. For example, an id of startTime is stored by
                // AbstractTrack, not here.
                return super.setFloatProperty(propertyId, value);
        }

        return true;
    }
}
