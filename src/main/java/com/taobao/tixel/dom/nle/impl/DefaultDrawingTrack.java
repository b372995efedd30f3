/*
 * A visual track that holds 2D drawings as its child nodes, plus a view box given as x, y, width
 * and height. Children are serialized as the "tracks" list and rebuilt on parsing by appending
 * each drawing, while the view box travels as a four-element array. setFloatProperty also updates
 * each view-box part by property id. DisableCircularReferenceDetect makes fastjson write repeated
 * objects in full instead of as references.
 */
package com.taobao.tixel.dom.nle.impl;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.impl.graphics.AbstractDrawing2D;
import com.taobao.tixel.dom.impl.nle.AbstractVisualTrack;
import com.taobao.tixel.dom.v1.DrawingTrack;

import java.util.ArrayList;
import java.util.List;

@JSONType(
    typeName = DefaultDrawingTrack.TYPE_NAME,
    serialzeFeatures = {SerializerFeature.WriteClassName, SerializerFeature.DisableCircularReferenceDetect}
)
public class DefaultDrawingTrack extends AbstractVisualTrack implements DrawingTrack {
    static final String TYPE_NAME = "drawing";
    private float viewBoxHeight;
    private float viewBoxWidth;
    private float viewBoxX;
    private float viewBoxY;

    // Builds a new list on every call by walking this node's children in iteration order and
    // casting each one. A child that is not an AbstractDrawing2D throws ClassCastException.
    @JSONField(name = "tracks")
    public List<AbstractDrawing2D> getTracks() {
        ArrayList<AbstractDrawing2D> result = new ArrayList<>();

        for (Node node : this) {
            result.add((AbstractDrawing2D)node);
        }
        return result;
    }

    @JSONField(name = "viewBox")
    public float[] getViewBox() {
        return new float[]{viewBoxX, viewBoxY, viewBoxWidth, viewBoxHeight};
    }

    @Override
    @JSONField(deserialize = false)
    public float getViewBoxHeight() {
        return viewBoxHeight;
    }

    @Override
    @JSONField(deserialize = false)
    public float getViewBoxWidth() {
        return viewBoxWidth;
    }

    @Override
    public float getViewBoxX() {
        return viewBoxX;
    }

    @Override
    @JSONField(deserialize = false)
    public float getViewBoxY() {
        return viewBoxY;
    }

    @Override
    public boolean setFloatProperty(@PropertyId int propertyId, float value) {
        switch(propertyId) {

            case PropertyId.viewBoxX:
                this.viewBoxX = value;
                break;

            case PropertyId.viewBoxY:
                this.viewBoxY = value;
                break;

            case PropertyId.viewBoxWidth:
                this.viewBoxWidth = value;
                break;

            case PropertyId.viewBoxHeight:
                this.viewBoxHeight = value;
                break;

            default:
                return super.setFloatProperty(propertyId, value);
        }

        return true;
    }

    // Appends rather than replaces, so calling it on a track that already has children adds to
    // them. A null array does nothing.
    @JSONField(name = "tracks")
    public void setTracks(AbstractDrawing2D[] tracks) {
        if (null != tracks) {
            for (AbstractDrawing2D track : tracks) {
                this.appendChild(track);
            }
        }
    }

    // The array order is x, y, width, height, matching getViewBox. Null, or any length other than
    // four, leaves the current box unchanged.
    @JSONField(name = "viewBox")
    public void setViewBox(float[] viewBox) {
        if (null != viewBox && 4 == viewBox.length) {
            this.viewBoxX = viewBox[0];
            this.viewBoxY = viewBox[1];
            this.viewBoxWidth = viewBox[2];
            this.viewBoxHeight = viewBox[3];
        }
    }
}
