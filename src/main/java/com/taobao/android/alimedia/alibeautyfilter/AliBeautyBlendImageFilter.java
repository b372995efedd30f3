/*
 * Final smoothing pass: it mixes a sharp frame toward a blurred copy by a weight that falls as
 * local variance rises and that skips dark pixels. It then adds back the sharp frame's fine
 * detail. The main input carries the blurred variance map, and setInputTextureIds supplies the
 * sharp and blurred frames, which are bound to texture units 1 and 2 before each draw. Strength
 * and sample offsets live in fields, so values set before GL setup are uploaded once onInitialized
 * runs.
 */
package com.taobao.android.alimedia.alibeautyfilter;

import android.opengl.GLES20;

import com.taobao.android.alimedia.filter.CaptureBaseFilter;

import java.nio.FloatBuffer;

public class AliBeautyBlendImageFilter extends CaptureBaseFilter{

    /**
     * Samplers as the group wires them: inputImageTexture is the blurred variance map,
     * inputImageTexture2 the sharp frame, and inputImageTexture3 the blurred frame. p fades the
     * effect in over red: sharp red 0.5 and blurred red 0.4 give min(0.5, 0.3) = 0.3, then (0.3 -
     * 0.2) × 4 = 0.4. Red at or below 0.2 gives 0, and 0.45 or more gives 1. The 17 taps weigh the
     * centre at 0.4026 and eight samples each at 0.2442 and 0.0545, so dividing by scale = 2.7921
     * normalises them.
     */
    protected static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            " \n" +
            " varying highp vec2 textureCoordinate;\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform sampler2D inputImageTexture3;\n" +
            " uniform lowp float blurAlpha;\n" +
            " uniform highp float widthOffset;\n" +
            " uniform highp float heightOffset;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     lowp vec4 iColor = texture2D(inputImageTexture2, textureCoordinate);\n" +
            "     lowp vec4 meanColor = texture2D(inputImageTexture3, textureCoordinate);\n" +
            "     lowp vec4 varColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump float p = clamp((min(iColor.r, meanColor.r - 0.1) - 0.2) * 4.0, 0.0, 1.0);\n" +
            "     mediump float meanVar = (varColor.r + varColor.g + varColor.b) / 3.0;\n" +
            "     mediump float kMin;\n" +
            "     lowp vec3 resultColor;\n" +
            "     kMin = (0.11 / (meanVar + 0.1) - meanVar * 0.4) * p * blurAlpha;\n" +
            "     resultColor = mix(iColor.rgb, meanColor.rgb, kMin);\n" +
            "     \n" +
            "     mediump vec2 myOffset1 = vec2(widthOffset, 0);\n" +
            "     mediump vec2 myOffset2 = vec2(0, heightOffset);\n" +
            "     mediump vec4 sum = vec4(0.0);\n" +
            "     \n" +
            "     mediump float Guass[3];\n" +
            "     Guass[0] = 0.05448868;\n" +
            "     Guass[1] = 0.24420134;\n" +
            "     Guass[2] = 0.40261995;\n" +
            "     \n" +
            "     float scale = 8.0 * Guass[0] + 8.0 * Guass[1] + Guass[2];\n" +
            "     \n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate) * Guass[2];\n" +
            "     \n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (-1.0 * vec2(widthOffset, 0))) * Guass[1];\n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (1.0 * vec2(widthOffset, 0))) * Guass[1];\n" +
            "     \n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (-1.0 * vec2(0, heightOffset))) * Guass[1];\n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (1.0 * vec2(0, heightOffset))) * Guass[1];\n" +
            "     \n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (-1.0 * vec2(widthOffset, heightOffset))) * Guass[1];\n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (1.0 * vec2(widthOffset, heightOffset))) * Guass[1];\n" +
            "     \n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (vec2(-1.0, 1.0) * vec2(widthOffset, heightOffset))) * Guass[1];\n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (vec2(1.0, -1.0) * vec2(widthOffset, heightOffset))) * Guass[1];\n" +
            "     \n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (-2.0 * vec2(widthOffset, 0))) * Guass[0];\n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (2.0 * vec2(widthOffset, 0))) * Guass[0];\n" +
            "     \n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (-2.0 * vec2(0, heightOffset))) * Guass[0];\n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (2.0 * vec2(0, heightOffset))) * Guass[0];\n" +
            "     \n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (-2.0 * vec2(widthOffset, heightOffset))) * Guass[0];\n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (2.0 * vec2(widthOffset, heightOffset))) * Guass[0];\n" +
            "     \n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (vec2(-2.0, 2.0) * vec2(widthOffset, heightOffset))) * Guass[0];\n" +
            "     sum += texture2D(inputImageTexture2, textureCoordinate + (vec2(2.0, -2.0) * vec2(widthOffset, heightOffset))) * Guass[0];\n" +
            "     \n" +
            "     \n" +
            "     resultColor = resultColor.rgb + iColor.rgb - sum.rgb / scale;\n" +
            "     \n" +
            "     gl_FragColor = vec4(resultColor, 1.0);\n" +
            "}";

    /**
     * texture2Id and texture3Id start at 0, which passes the -1 checks in onPrepareDraw, so
     * texture 0 is bound until setInputTextureIds runs.
     */
    protected int texture2Location;
    protected int texture2Id;
    protected int texture3Location;
    protected int texture3Id;
    protected int blurAlphaLocation;
    protected float blurAlpha;

    protected int heightOffsetLocation;
    protected float heightOffset;
    protected int widthOffsetLocation;
    protected float widthOffset;

    private boolean isInit = false;

    public AliBeautyBlendImageFilter() {
        // The vertex stage transforms each position by positionMatrix and passes texture
        // coordinates through unchanged, so all three samplers read at the same coordinate before
        // any offsets.
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 positionMatrix;\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = positionMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", FRAGMENT_SHADER);
    }

    /**
     * Only stores the ids. The bind happens in onPrepareDraw, so they must be set before onDraw in
     * each frame, as the group does.
     */
    public void setInputTextureIds(int texture2Id, int texture3Id) {
        this.texture2Id = texture2Id;
        this.texture3Id = texture3Id;
    }

    @Override
    protected void onPrepareDraw(FloatBuffer vertexBuffer) {

        // sampler 2 goes to unit 1 and sampler 3 to unit 2. A -1 id skips its bind and leaves
        // whatever that unit already held.
        if (texture2Id != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id);
            GLES20.glUniform1i(texture2Location, 1);
        }

        if (texture3Id != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3Id);
            GLES20.glUniform1i(texture3Location, 2);
        }

        super.onPrepareDraw(vertexBuffer);
    }

    /**
     * Makes no GL call, so it can run before the program exists; onInitialized uploads the stored
     * values later.
     */
    public void setBlurParams(float blurAlpha, float widthOffset, float heightOffset) {
        this.blurAlpha = blurAlpha;
        this.widthOffset = widthOffset;
        this.heightOffset = heightOffset;
    }

    /**
     * Uploads at once if initialized, otherwise the values wait for onInitialized. The group
     * passes 1/width and 1/height, so the inner ring of taps samples neighbouring pixels and the
     * outer ring samples pixels two away.
     */
    public void setTexelOffsets(float widthOffset, float heightOffset) {
        this.widthOffset = widthOffset;
        this.heightOffset = heightOffset;

        if (isInitialized()) {
            setFloat(widthOffsetLocation, widthOffset);
            setFloat(heightOffsetLocation, heightOffset);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer) {
        inputTextureId = textureId;
        super.onDraw(textureId, vertexBuffer);
    }

    @Override
    protected void onDrawArraysAfter() {
        super.onDrawArraysAfter();

        // Unbinds units 1 and 2 after the draw so the next pass does not find these textures still
        // attached there.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onInit() {
        super.onInit();

        // These locations can only be read after super.onInit has built the program. The uniform
        // uploads in onPrepareDraw and the setters rely on them.
        blurAlphaLocation = GLES20.glGetUniformLocation(mGLProgId, "blurAlpha");

        widthOffsetLocation = GLES20.glGetUniformLocation(mGLProgId, "widthOffset");
        heightOffsetLocation = GLES20.glGetUniformLocation(mGLProgId, "heightOffset");

        texture2Location = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture2");
        texture3Location = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture3");
    }

    @Override
    protected void onInitialized() {
        super.onInitialized();
        // Replays the strength and offsets stored before GL setup, using the locations fetched in
        // onInit.
        setBlurAlpha(blurAlpha);
        setTexelOffsets(widthOffset, heightOffset);
    }

    /**
     * The shader's weight grows linearly with this value. With zero variance and p = 1, the weight
     * is 0.11/0.1 × alpha, so 0.6 moves the pixel 66% toward the blurred colour. A value of 0
     * keeps the sharp colour plus the detail step.
     */
    public void setBlurAlpha(float blurAlpha) {
        this.blurAlpha = blurAlpha;
        if (isInitialized()) {
            setFloat(blurAlphaLocation, this.blurAlpha);
        }
    }
}
