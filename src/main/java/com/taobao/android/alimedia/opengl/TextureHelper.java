/*
 * Texture helpers for the current GL context. createTexture sets up a bound 2D texture,
 * loadTexture fills it from a bitmap, loadTextureFromAsset adds asset decoding, and deleteTexture
 * frees a texture.
 */
package com.taobao.android.alimedia.opengl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

public class TextureHelper {

    /**
     * Creates a 2D texture, linear filtered and clamped to its edges, and leaves it bound.
     */
    public static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static int loadTexture(Bitmap bitmap) {
        int texture = createTexture();
        // Uploads into the texture createTexture left bound, taking the format from the bitmap,
        // and then unbinds it.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return texture;
    }

    /**
     * @throws IOException when the asset can't be read or decoded
     */
    public static int loadTextureFromAsset(AssetManager assets, String path) throws IOException {
        Bitmap bitmap;
        // try-with-resources closes the stream before the decoded result is checked.
        try (InputStream in = assets.open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (null == bitmap) {
            throw new IOException("not an image: " + path);
        }
        try {
            // GL holds its own copy after the upload, so the bitmap is recycled even when
            // loadTexture throws.
            return loadTexture(bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Ids below 1 name no texture and are ignored.
     */
    public static void deleteTexture(int textureId) {
        // Callers use both 0 and -1 as "no texture", and this check makes deleting either a no-op.
        if (textureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }
}
