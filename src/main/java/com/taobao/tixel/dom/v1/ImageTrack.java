/*
 * An image placed on the canvas, with current and original paths, an orientation and an optional
 * crop rectangle. Each position and size setter takes a UnitType giving the unit of its value.
 */
package com.taobao.tixel.dom.v1;

import android.graphics.RectF;
import android.support.annotation.Nullable;

import com.taobao.tixel.dom.UnitType;
import com.taobao.tixel.dom.nle.VisualTrack;

public interface ImageTrack extends Track, VisualTrack {

    /**
     * May return null, and setCropRect accepts null.
     */
    @Nullable
    RectF getCropRect();

    int getOrientation();

    String getOriginalPath();

    String getPath();

    void setCropRect(@Nullable RectF rect);

    void setHeight(float height, @UnitType int unit);

    void setOrientation(int orientation);

    void setOriginalPath(String originalPath);

    void setPath(String path);

    void setPosition(float x, float y, @UnitType int unit);

    void setPositionX(float positionX, @UnitType int unit);

    void setPositionY(float positionY, @UnitType int unit);

    void setWidth(float width, @UnitType int unit);
}
