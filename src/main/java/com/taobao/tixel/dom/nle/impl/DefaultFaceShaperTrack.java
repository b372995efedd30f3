/*
 * Keeps face-shaping strengths in a fixed array of 22 floats indexed by attribute number, written
 * to JSON under the type name "face". getAttribute and setAttribute index straight into that
 * array; an index of 22 or more reads as 0 and is ignored on write. getParameterSet returns the
 * live array itself, so edits to it change the track directly.
 */
package com.taobao.tixel.dom.nle.impl;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.v1.FaceShaperTrack;

@JSONType(
    serialzeFeatures = {SerializerFeature.WriteClassName},
    typeName = DefaultFaceShaperTrack.TYPE_NAME
)
public class DefaultFaceShaperTrack extends AbstractTrack implements FaceShaperTrack {
    static final String TYPE_NAME = "face";

    private final float[] parameterSet = new float[22];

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

    // Copies only the overlapping prefix: a 30-element input fills all 22 slots, while a 5-element
    // input overwrites slots 0 to 4 and leaves slots 5 to 21 as they were; null changes nothing.
    public void setParameterSet(float[] arrayOfFloat) {
        if (null != arrayOfFloat) {
            int i = Math.min(parameterSet.length, arrayOfFloat.length);
            java.lang.System.arraycopy(arrayOfFloat, 0, parameterSet, 0, i);
        }
    }
}
