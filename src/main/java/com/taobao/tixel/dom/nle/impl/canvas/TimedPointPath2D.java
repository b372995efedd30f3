/*
 * A path defined by a flat float array of timed points, kept exactly as given. When written to
 * JSON it carries its class name under the subtype name, and the JSONCreator constructor rebuilds
 * it from the "timedPointArray" field. The array is exposed both by a getter and through the
 * timedPointArray property id.
 */
package com.taobao.tixel.dom.nle.impl.canvas;

import com.alibaba.fastjson.annotation.JSONCreator;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.v1.canvas.Path2D;

@JSONType(
    serialzeFeatures = {
        SerializerFeature.WriteClassName
    },
    typeName = TimedPointPath2D.TYPE_NAME
)
public class TimedPointPath2D extends AbstractPath implements Path2D
{
    // Subtype name written under AbstractPath's type key; JSON written under another name would
    // not map to this class.
    static final String TYPE_NAME = "timePointPath";

    // The caller's array itself, not a copy.
    private final float[] points;

    @JSONCreator
    public TimedPointPath2D(
        @JSONField(name = "timedPointArray") float[] points
    ) {
        this.points = points;
    }

    // Unchecked cast: for timedPointArray the caller's T must be float[], or the cast fails where
    // the result is used. Other ids go to AbstractPath, which returns null.
    @Override
    public <T> T getObjectProperty(int property) {
        switch (property) {
            case PropertyId.timedPointArray:
                return (T) points;

            default:
                break;
        }

        return super.getObjectProperty(property);
    }

    public float[] getTimedPointArray() {
        return points;
    }
}
