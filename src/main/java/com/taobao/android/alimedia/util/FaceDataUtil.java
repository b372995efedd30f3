/*
 * Copies each face's landmark points out of a packed face-geometry buffer into one float array,
 * then divides x by the width and maps y to 1 - y/height. getLandmarks sizes or reuses the output
 * array, calls readLandmarks once per face to fill that face's block, and normalizes the whole
 * array only after every face has been read.
 */
package com.taobao.android.alimedia.util;

import android.support.annotation.Nullable;

import com.taobao.android.alimedia.processor.GeometryData;
import com.taobao.android.face3d.FaceDataLayout;

import java.nio.FloatBuffer;

public class FaceDataUtil {


    public static void readLandmarks(GeometryData<FaceDataLayout> data, int index, float[] landmarks, int offset, int sizeAsFloat) {
        final int landmarkOffset = data.layer.landmark;
        final int stride = data.layer.stride;
        final FloatBuffer buffer = data.data.asFloatBuffer();
        // The stride and landmark offset are treated as byte offsets and divided by 4 to get a
        // float index: stride 1024, landmark 64 and index 2 give (2048 + 64) / 4 = 528.
        final int pos = (stride * index + landmarkOffset) / 4;
        buffer.position(pos);
        buffer.get(landmarks, offset, sizeAsFloat);
    }

    private static void normalizeLandmarks(float[] landmarks, int width, int hight) {
        // Steps through x,y pairs, which works because each face adds an even count of 212 floats.
        for (int i = 0; i < landmarks.length; i += 2) {
            landmarks[i + 0] = landmarks[i + 0] / width;
            landmarks[i + 1] = 1 - landmarks[i + 1] / hight;
        }
    }

    /**
     * @param width
     * @param hight
     * @param outLandmarks containing 106 landmarks for each face
     * @return the normalized landmarks, or null if there are no faces
     */
    @Nullable
    public static  float[] getLandmarks(@Nullable GeometryData<FaceDataLayout> faceData, @Nullable float[] outLandmarks, int width, int hight) {
        if ((null == faceData) || (faceData.count <= 0)) {
            return null;
        }

        // 106 points of two floats each makes 212 floats per face, so three faces need 636.
        final int sizeAsFloat = 2 * 106;
        final int requiredSize = faceData.count * sizeAsFloat;
        // The caller's array is reused only when its length matches exactly; otherwise a new one
        // is allocated, so callers must use the returned array.
        if ((null == outLandmarks) || (requiredSize != outLandmarks.length)) {
            outLandmarks = new float[requiredSize];
        }

        for (int i = 0, n = faceData.count; i < n; i++) {
            readLandmarks(faceData, i, outLandmarks, i * sizeAsFloat, sizeAsFloat);
        }

        // 归一化坐标，y坐标翻转
        normalizeLandmarks(outLandmarks, width, hight);
        return outLandmarks;
    }
}
