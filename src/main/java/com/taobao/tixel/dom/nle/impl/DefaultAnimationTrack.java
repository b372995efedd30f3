/*
 * Extends the drawing track with a source URI and a fixed-size array of parameters indexed by
 * integer key. setParameterCount must size the array before setParameter or getParameter uses a
 * key. Both index the array directly, so an out-of-range key throws
 * ArrayIndexOutOfBoundsException.
 */
package com.taobao.tixel.dom.nle.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.tixel.dom.nle.AnimationTrack;

import java.util.Arrays;

/**
 * A drawing track with an animation source and indexed parameters.
 */
@JSONType(
    typeName = DefaultAnimationTrack.TYPE_NAME,
    serialzeFeatures = {SerializerFeature.WriteClassName}
)
public class DefaultAnimationTrack extends DefaultDrawingTrack implements AnimationTrack {

    private static final Object[] EMPTY_PARAMETER_ARRAY = {};
    static final String TYPE_NAME = "animation";

    @NonNull
    private Object[] parameterArray = EMPTY_PARAMETER_ARRAY;

    private String sourceUri;

    @Override
    public Object getParameter(int key) {
        return parameterArray[key];
    }

    @Nullable
    public Object[] getParameters() {
        // An empty array is reported as null, so a track with no parameters exposes nothing here.
        if (0 == parameterArray.length) {
            return null;
        }
        return parameterArray;
    }

    @Override
    public String getSourceUri() {
        return this.sourceUri;
    }

    @Override
    public void setParameter(int key, Object value) {
        parameterArray[key] = value;
    }

    @Override
    public void setParameterCount(int count) {
        if (parameterArray.length != count) {
            // Arrays.copyOf keeps the existing values and either pads with null or truncates. For
            // example, two parameters resized to three become the old two plus a null. A negative
            // count throws NegativeArraySizeException.
            parameterArray = Arrays.copyOf(parameterArray, count);
        }
    }

    public void setParameters(@Nullable Object[] parameterArray) {
        if (null == parameterArray) {
            parameterArray = EMPTY_PARAMETER_ARRAY;
        }
        this.parameterArray = parameterArray;
    }

    @Override
    public void setSourceUri(String sourceUri) {
        this.sourceUri = sourceUri;
    }
}
