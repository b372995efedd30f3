/*
 * Copies an external texture into the 2D framebuffer texture of the base class. The input is bound
 * as GL_TEXTURE_EXTERNAL_OES, and the texture coordinates are multiplied by the stored texture
 * matrix in the vertex shader.
 */
package com.taobao.android.alimedia.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * Copies an external (camera) texture into a 2D one, applying the SurfaceTexture transform.
 */
public class CaptureOESFilter extends CaptureBaseFilter {

    /**
     * Transforming per vertex is enough, since the transform is affine and the result is
     * interpolated across the quad.
     */
    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform mat4 positionMatrix;\n" +
            "uniform mat4 textureMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = positionMatrix * position;\n" +
            "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
            "}";

    private static final String FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private final float[] identity = new float[16];

    private int textureMatrixLocation;

    public CaptureOESFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        // The base onDraw binds and unbinds the input with this target, so the external sampler
        // reads it.
        inputTextureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        // Used when setTextureMatrix has stored null.
        Matrix.setIdentityM(identity, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        textureMatrixLocation = GLES20.glGetUniformLocation(mGLProgId, "textureMatrix");
    }

    @Override
    protected void onPrepareDraw(FloatBuffer vertexBuffer) {
        // A frame without a transform is drawn as is.
        float[] matrix = null != textureMatrix ? textureMatrix : identity;
        // Sent on every draw, because setTextureMatrix only stores the array reference and its
        // contents may change between frames.
        GLES20.glUniformMatrix4fv(textureMatrixLocation, 1, false, matrix, 0);
    }
}
