/*
 * A composition layer that takes a shaper parameter array and face geometry data for an image of
 * width by height.
 */
package com.taobao.tixel.api.stage.compat;

import android.support.annotation.NonNull;

import com.taobao.android.alimedia.processor.GeometryData;
import com.taobao.android.face3d.FaceDataLayout;

public interface FaceShaperLayer extends Layer {

    void setShaperParameterSet(float[] params);

    void setFaceData(int width, int height, @NonNull GeometryData<FaceDataLayout> data);
}
