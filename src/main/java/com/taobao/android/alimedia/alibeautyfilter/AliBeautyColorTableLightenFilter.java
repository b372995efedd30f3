/*
 * Last pass of the beauty chain: it draws with a fragment shader read from the asset
 * alibeautycolortable.glsl. The shader also gets a second texture, loaded from an image asset and
 * bound on unit 1, and a strength uniform, uniAlpha. The image is loaded in onInit and deleted in
 * onDestroy. The strength is kept in lightenAlpha and uploaded again on each size change.
 */
package com.taobao.android.alimedia.alibeautyfilter;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLES20;

import com.taobao.android.alimedia.filter.CaptureBaseFilter;
import com.taobao.android.alimedia.opengl.TextureHelper;
import com.taobao.android.alimedia.util.CaptureFileUtil;

import java.nio.FloatBuffer;

public class AliBeautyColorTableLightenFilter extends CaptureBaseFilter {
    protected int texture2Location;
    protected int inputTextureId;
    protected int whiteTextureId;
    protected int alphaLocation;
    protected float lightenAlpha = 0.8f;

    private Context context;

    public AliBeautyColorTableLightenFilter(Context context) {
        super(context, "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "uniform mat4 positionMatrix;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = positionMatrix * position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                CaptureFileUtil.readShaderSource(context, "alibeautycolortable.glsl"));
        // -1 marks the image texture as not loaded, and onPrepareDraw then skips binding it.
        whiteTextureId = -1;
        this.context = context;
    }

    @Override
    protected void onPrepareDraw(FloatBuffer vertexBuffer) {
        if (whiteTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, whiteTextureId);
            GLES20.glUniform1i(texture2Location, 1);
        }
        super.onPrepareDraw(vertexBuffer);
    }

    @Override
    public void onDestroy() {
        TextureHelper.deleteTexture(whiteTextureId);
        super.onDestroy();
    }

    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer) {
        inputTextureId = textureId;
        super.onDraw(textureId, vertexBuffer);
    }

    @Override
    protected void onDrawArraysAfter() {
        super.onDrawArraysAfter();
        // Unbinds unit 1 after the draw so the image texture does not stay attached for the next
        // pass.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onInit() {
        super.onInit();

        texture2Location = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture2");
        alphaLocation = GLES20.glGetUniformLocation(mGLProgId, "uniAlpha");
        AssetManager asset = context.getAssets();
        // A failed load is swallowed and whiteTextureId stays -1, so drawing goes on without the
        // second texture bound.
        try {
            whiteTextureId = TextureHelper.loadTextureFromAsset(asset, "taopai/alimedia/texture/ali_white.png");
        } catch (Exception e) {

        }
    }

    @Override
    public void onSizeChange(int width, int height) {
        super.onSizeChange(width, height);
        // Uploads the stored strength again; this is where a value given to setInitialAlpha before
        // initialisation first reaches the shader.
        setLightenAlpha(lightenAlpha);
    }

    /**
     * Uploads only once initialized; earlier calls just store the value for onSizeChange to apply.
     */
    public void setLightenAlpha(float alpha) {
        lightenAlpha = alpha;
        if (isInitialized()) {
            setFloat(alphaLocation, alpha);
        }
    }

    /**
     * Stores the value without any GL call, for use before the program exists.
     */
    public void setInitialAlpha(float alpha) {
        lightenAlpha = alpha;
    }
}
