/*
 * Describes an image layer: a path, an original path, an orientation and an optional crop
 * rectangle, on top of the position and size kept by AbstractVisualTrack. The object is written to
 * JSON under the type name "image". Every setter that takes a UnitType drops the unit and forwards
 * the number to the matching single-argument setter of the parent. Values are therefore stored
 * exactly as passed, whatever unit the caller names.
 */
package com.taobao.tixel.dom.nle.impl;

import android.graphics.RectF;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.UnitType;
import com.taobao.tixel.dom.impl.nle.AbstractVisualTrack;
import com.taobao.tixel.dom.v1.ImageTrack;

@JSONType(
        serialzeFeatures = {SerializerFeature.WriteClassName},
        typeName = DefaultImageTrack.TYPE_NAME
)
public class DefaultImageTrack extends AbstractVisualTrack implements ImageTrack {
    static final String TYPE_NAME = "image";
    private String originalPath;
    private String path;
    private int orientation = 0;
    private RectF cropRect;

    @Nullable
    @Override
    public RectF getCropRect() {
        return cropRect;
    }

    // NotWriteDefaultValue leaves orientation out of the JSON when it is 0. That is also the
    // field's initial value, so an unrotated image still reads back as 0.
    @Override
    @JSONField(serialzeFeatures = {SerializerFeature.NotWriteDefaultValue})
    public int getOrientation() {
        return orientation;
    }

    @Override
    public String getOriginalPath() {
        return originalPath;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setCropRect(@Nullable RectF rect) {
        cropRect = rect;
    }

    @Override
    public void setHeight(float height, @UnitType int unit) {
        this.setHeight(height);
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    // The setter splits into two separate calls; for example, (10, 20, any unit) stores positionX
    // 10 and positionY 20.
    @Override
    public void setPosition(float x, float y, @UnitType int unit) {
        this.setPositionX(x);
        this.setPositionY(y);
    }

    @Override
    public void setPositionX(float positionX, @UnitType int unit) {
        this.setPositionX(positionX);
    }

    @Override
    public void setPositionY(float positionY, @UnitType int unit) {
        this.setPositionY(positionY);
    }

    @Override
    public void setWidth(float width, @UnitType int unit) {
        this.setWidth(width);
    }
}
