package com.taobao.android.alimedia.blur;

import android.opengl.GLES20;

import com.taobao.android.alimedia.filter.CaptureBaseFilter;

/**
 * A one-direction box blur: the mean of nine samples spaced by the texel offset, from -4 to +4
 * steps. A vertical and a horizontal pass make a 9x9 box.
 */
public class MeanBlurFilter extends CaptureBaseFilter {

    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 texelOffset;\n" +
            "void main()\n" +
            "{\n" +
            "    mediump vec4 sum = vec4(0.0);\n" +
            "    for (int i = -4; i <= 4; i++) {\n" +
            "        sum += texture2D(inputImageTexture, textureCoordinate + float(i) * texelOffset);\n" +
            "    }\n" +
            "    gl_FragColor = sum / 9.0;\n" +
            "}";

    private int texelOffsetLocation;
    private float offsetX;
    private float offsetY;

    public MeanBlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Only stores the offsets; they reach the shader once it is built.
     */
    public void initTexelOffsets(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void updateTexelOffsets(float offsetX, float offsetY) {
        initTexelOffsets(offsetX, offsetY);
        if (isInitialized()) {
            setFloatVec2(texelOffsetLocation, offsetX, offsetY);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        texelOffsetLocation = GLES20.glGetUniformLocation(mGLProgId, "texelOffset");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        updateTexelOffsets(offsetX, offsetY);
    }
}
