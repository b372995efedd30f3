/*
 * A paster track with a source URI, a scale, a z rotation and an optional point position. The
 * rotation setter takes a UnitType, but getRotationZValue takes none.
 */
package com.taobao.tixel.dom.v1;

import android.graphics.Point;
import android.support.annotation.Nullable;

import com.taobao.tixel.dom.UnitType;

public interface PasterTrack extends Track {

    @Nullable
    Point getPosition();

    float getRotationZValue();

    float getScale();

    String getSourceUri();

    void setPosition(Point position);

    void setRotationZ(float rotation, @UnitType int unit);

    void setScale(float scale);

    void setSourceUri(String sourceUri);
}
