/*
 * Builds a per-pixel squared-difference map between a sharp frame, bound on unit 1 through
 * setTexture2Id, and a blurred frame that arrives as the main input. The group runs it between its
 * two blur pairs. The second blur pair smooths its output, and the blend pass reads the result as
 * variance.
 */
package com.taobao.android.alimedia.alibeautyfilter;

import android.opengl.GLES20;

import com.taobao.android.alimedia.filter.CaptureBaseFilter;

import java.nio.FloatBuffer;

public class AliBeautyMeanFilter extends CaptureBaseFilter {

    /**
     * Each channel's difference is scaled by 7.07 and squared, about ×50, then capped at 1. A
     * difference of 0.1 gives 0.707² = 0.5, and any difference of about 0.1414 or more reaches 1.
     * The map's RGB is written with alpha 1.
     */
    protected static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec3 iColor = texture2D(inputImageTexture2, textureCoordinate).rgb;\n"
            + "    lowp vec3 meanColor = texture2D(inputImageTexture, textureCoordinate).rgb;\n"
            + "\n"
            + "    highp vec3 diffColor = (iColor - meanColor) * 7.07;\n"
            + "    diffColor = min(diffColor * diffColor, 1.0);\n"
            + "\n"
            + "    mediump float var = (diffColor.r + diffColor.g + diffColor.b) * 0.333;\n"
            + "\n"
            + "    gl_FragColor = vec4(diffColor, 1.0);\n"
            + "}";

    protected int texture2Location;
    /**
     * Starts at 0, which passes the -1 check in onPrepareDraw, so texture 0 is bound on unit 1
     * until setTexture2Id is called.
     */
    protected int texture2Id;

    public AliBeautyMeanFilter() {
        super("attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + " \n"
                + "uniform mat4 positionMatrix;\n"
                + "varying vec2 textureCoordinate;\n"
                + " \n"
                + "void main()\n"
                + "{\n"
                + "    gl_Position = positionMatrix * position;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n"
                + "}", FRAGMENT_SHADER);
    }

    @Override
    protected void onPrepareDraw(FloatBuffer vertexBuffer) {

        if (texture2Id != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id);
            GLES20.glUniform1i(texture2Location, 1);
        }

        super.onPrepareDraw(vertexBuffer);
    }

    public void setTexture2Id(int texture2Id) {
        this.texture2Id = texture2Id;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer) {
        inputTextureId = textureId;
        super.onDraw(textureId, vertexBuffer);
    }

    @Override
    protected void onDrawArraysAfter() {
        super.onDrawArraysAfter();
        // Unbinds unit 1 so the sharp frame is not left attached for the next pass.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Read after super.onInit builds the program; onPrepareDraw uses it to point the second
        // sampler at unit 1.
        texture2Location = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture2");
    }

}
