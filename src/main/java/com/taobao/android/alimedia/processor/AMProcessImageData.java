/*
 * Mutable per-frame record passed between processors: a texture id with its vertices and matrix,
 * the size, face key points, raw frame bytes and a 2D-texture flag; the filter processors
 * overwrite textureId.
 */
package com.taobao.android.alimedia.processor;

import java.nio.FloatBuffer;

public class AMProcessImageData {

    public int textureId;
    public FloatBuffer vertices;
    public float[] textureMatrix;
    public int width, height;
    public float[] keyPoints;

    public byte[] frameData;
    public boolean is2DTexture;

    public AMProcessImageData(){}

    public AMProcessImageData(int textureId, FloatBuffer vertices){
        this.textureId = textureId;
        this.vertices = vertices;
    }
}
