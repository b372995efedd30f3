/*
 * Keeps skin-beautifying strengths in a fixed array of two floats indexed by attribute number,
 * written to JSON under the type name "beauty". getAttribute and setAttribute index straight into
 * the array; index 2 or more reads as 0 and is ignored on write. getParameterSet returns the live
 * array, so edits to it change the track.
 */
package com.taobao.tixel.dom.nle.impl;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.v1.SkinBeautifierTrack;

@JSONType(
    serialzeFeatures = {SerializerFeature.WriteClassName},
        typeName = DefaultSkinBeautifierTrack.TYPE_NAME
)
public class DefaultSkinBeautifierTrack extends AbstractTrack implements SkinBeautifierTrack {
    static final String TYPE_NAME = "beauty";

    private final float[] parameterSet = new float[2];

    @Override
    public float getAttribute(int attribute) {
        if (attribute >= parameterSet.length) {
            return 0f;
        }
        return parameterSet[attribute];
    }

    @NonNull
    public float[] getParameterSet() {
        return parameterSet;
    }

    @Override
    public void setAttribute(int attribute, float value) {
        if (attribute >= parameterSet.length) {
            return;
        }
        parameterSet[attribute] = value;
    }

    // Copies the overlapping prefix only: a 5-element input sets slots 0 and 1, while a 1-element
    // input sets slot 0 and leaves slot 1 as it was; null changes nothing.
    public void setParameterSet(float[] arrayOfFloat) {
        if (null != arrayOfFloat) {
            int i = Math.min(parameterSet.length, arrayOfFloat.length);
            java.lang.System.arraycopy(arrayOfFloat, 0, parameterSet, 0, i);
        }
    }
}
