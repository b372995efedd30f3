/*
 * Draws a texture unchanged into an output target chosen just before drawing: either a texture
 * attached to the filter's own framebuffer, or an existing framebuffer. The vertex shader
 * transforms positions by a matrix and passes texture coordinates through, and the fragment shader
 * samples a 2D input texture. One of the bind methods has to be called before onDraw so the draw
 * lands in the chosen target. Setup and drawing otherwise come from CaptureBaseFilter.
 */
package com.taobao.android.alimedia.sticker;

import android.opengl.GLES20;
import android.util.Log;

import com.taobao.android.alimedia.filter.CaptureBaseFilter;

import java.nio.FloatBuffer;

public class AMOutputFilter extends CaptureBaseFilter{

    private boolean ready = false;

    private static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "uniform mat4 positionMatrix;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = positionMatrix * position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    public AMOutputFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * A texture id of -1 skips binding and leaves whatever framebuffer is current. Any other id
     * becomes color attachment 0 of the filter's framebuffer.
     */
    public void bindOutputTexture(int width, int height, int texture) {
        if(texture != -1) {
            framebufferIds[0] = framebuffer;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        }
    }

    /**
     * Records the caller's framebuffer id in framebufferIds when it differs, then binds that
     * framebuffer in every case.
     */
    public void bindOutputFramebuffer(int width, int height, int outputFramebuffer) {
        if(framebufferIds != null && framebufferIds[0] != outputFramebuffer) {
            framebufferIds[0] = outputFramebuffer;
        }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer bufferCubeTextureCoords) {
        super.onDraw(textureId, bufferCubeTextureCoords);
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    public void onSizeChange(int width, int height) {
        super.onSizeChange(width, height);
        Log.e("AMOutputFilter", "onSizeChange width = " + width + ", height = " + height);
    }
}
