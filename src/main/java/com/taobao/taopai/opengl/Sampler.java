/*
 * Immutable set of GL texture filter and wrap modes, with shared presets for nearest or linear
 * sampling clamped to the edge, plus a default.
 */
package com.taobao.taopai.opengl;

import android.opengl.GLES20;

public class Sampler
{
    public static final Sampler NEAREST_CLAMP_TO_EDGE = new Sampler(GLES20.GL_NEAREST, GLES20.GL_NEAREST, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
    public static final Sampler LINEAR_CLAMP_TO_EDGE = new Sampler(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

    /**
     * DEFAULT minifies with GL_NEAREST_MIPMAP_LINEAR, which samples mipmap levels, and repeats in
     * both directions.
     */
    public static final Sampler DEFAULT = new Sampler(GLES20.GL_NEAREST_MIPMAP_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT, GLES20.GL_REPEAT);

    public final int minFilter;
    public final int magFilter;
    public final int wrapS;
    public final int wrapT;

    public Sampler(int minFilter, int magFilter, int wrapS, int wrapT) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }
}
