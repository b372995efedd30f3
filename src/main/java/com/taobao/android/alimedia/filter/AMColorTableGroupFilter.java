/*
 * Applies a color table lazily. loadLutFromFile only records a path. Each draw's onPrepareDraw
 * calls updateTable, which, when the path has changed, frees the old texture and decodes the new
 * file on the GL thread. During the draw the table is bound to texture unit 1, and
 * onDrawArraysAfter unbinds it. The intensity uniform is 1 with a table and 0 without, so the
 * shader's final mix returns the input unchanged when no table is loaded. onDestroy frees the
 * texture and clears loadedPath, so a later draw reloads the same path.
 */
package com.taobao.android.alimedia.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.taobao.android.alimedia.opengl.TextureHelper;
import com.taobao.tixel.logging.Log;

import java.nio.FloatBuffer;
import java.util.Objects;

/**
 * Maps colors through a color table image: a 512x512 grid of 8x8 tiles, each tile a 64x64 red
 * (x) by green (y) slice for one of 64 blue levels. Without a loaded table the input passes
 * through unchanged.
 */
public class AMColorTableGroupFilter extends CaptureBaseFilter {

    private static final String TAG = "AMColorTableGroupFilter";

    /**
     * Example: a blue of 0.5 gives 31.5, so tile 31 (x 7, y 3) and tile 32 (x 0, y 4) are mixed
     * half and half; the half-texel inset keeps red or green 0 and 1 on the centers of a tile's
     * first and last texels instead of bleeding into neighbors.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float intensity;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float blue = color.b * 63.0;\n" +
            "    vec2 quad1;\n" +
            "    quad1.y = floor(floor(blue) / 8.0);\n" +
            "    quad1.x = floor(blue) - quad1.y * 8.0;\n" +
            "    vec2 quad2;\n" +
            "    quad2.y = floor(ceil(blue) / 8.0);\n" +
            "    quad2.x = ceil(blue) - quad2.y * 8.0;\n" +
            "    vec2 rg = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            "    vec4 color1 = texture2D(inputImageTexture2, quad1 * 0.125 + rg);\n" +
            "    vec4 color2 = texture2D(inputImageTexture2, quad2 * 0.125 + rg);\n" +
            "    vec4 mapped = mix(color1, color2, fract(blue));\n" +
            "    gl_FragColor = mix(color, vec4(mapped.rgb, color.a), intensity);\n" +
            "}";

    private int tableLocation;
    private int intensityLocation;

    private String tablePath;
    private String loadedPath;
    /**
     * -1 means no table is loaded.
     */
    private int tableTextureId = -1;

    public AMColorTableGroupFilter(Context context) {
        super(context, NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * The table is read at the next draw, on the GL thread. A null path removes it.
     */
    public void loadLutFromFile(String path) {
        this.tablePath = path;
    }

    @Override
    public void onInit() {
        super.onInit();
        tableLocation = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture2");
        intensityLocation = GLES20.glGetUniformLocation(mGLProgId, "intensity");
    }

    private void updateTable() {
        // Equal paths, both null included, mean the texture already matches, so most draws stop
        // here.
        if (Objects.equals(tablePath, loadedPath)) {
            return;
        }
        // Recorded before decoding, so an unreadable file is logged once rather than retried on
        // every frame.
        loadedPath = tablePath;
        TextureHelper.deleteTexture(tableTextureId);
        tableTextureId = -1;
        if (null == tablePath) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(tablePath);
        if (null == bitmap) {
            Log.e(TAG, "unreadable color table: " + tablePath);
            return;
        }
        tableTextureId = TextureHelper.loadTexture(bitmap);
        bitmap.recycle();
    }

    @Override
    protected void onPrepareDraw(FloatBuffer vertexBuffer) {
        updateTable();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        // Unit 1 gets texture 0 when there is no table; intensity 0 then keeps that sample out of
        // the output.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tableTextureId != -1 ? tableTextureId : 0);
        GLES20.glUniform1i(tableLocation, 1);
        GLES20.glUniform1f(intensityLocation, tableTextureId != -1 ? 1f : 0f);
    }

    @Override
    protected void onDrawArraysAfter() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onDestroy() {
        TextureHelper.deleteTexture(tableTextureId);
        tableTextureId = -1;
        // Cleared so the next updateTable sees a change and loads tablePath again.
        loadedPath = null;
    }
}
