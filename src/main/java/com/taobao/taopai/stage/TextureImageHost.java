/*
 * Serves a still bitmap, optionally cropped, as a texture. setBitmap drops any existing texture,
 * records the bitmap and builds the crop transform. The texture itself is created lazily on the
 * next acquireTexture. clear drops the texture but keeps the bitmap, so the next acquire rebuilds
 * it from the same bitmap.
 */
package com.taobao.taopai.stage;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.support.annotation.Nullable;

import com.taobao.taopai.opengl.GlUtil;
import com.taobao.taopai.opengl.Matrix4;
import com.taobao.taopai.opengl.Texture;
import com.taobao.taopai.ref.AtomicRefCounted;

public class TextureImageHost extends DeviceImageHost {

    private AtomicRefCounted<Texture> textureRef;

    private Bitmap bitmap;

    private void releaseTexture() {
        if (null != textureRef) {
            textureRef.release();
            textureRef = null;
            // The state resets to 0 only when a texture existed.
            state = 0;
        }
    }

    private void createTexture() {
        if (null != textureRef) {
            return;
        }
        if (null == bitmap) {
            // With no bitmap, a placeholder with id 0 is wrapped. It is retained once more than in
            // the bitmap case.
            Texture tex = new Texture();
            tex.target = GLES20.GL_TEXTURE_2D;
            tex.id = 0;
            textureRef = new AtomicRefCounted<Texture>(tex, Texture.RECYCLER);
            textureRef.retain();
        } else {
            textureRef = new AtomicRefCounted<Texture>(GlUtil.createTextureFromBitmap(bitmap), Texture.RECYCLER);
        }
    }

    public void setBitmap(Bitmap bitmap, @Nullable Rect rect) {
        releaseTexture();
        this.bitmap = bitmap;
        // Set to 1 after releaseTexture may have reset it, even when the bitmap is null.
        state = 1;
        if (null != bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float right = 0;
            float bottom = 0;
            float left = 0;
            float top = 0;
            if(null == rect){
                left = 0;
                right = 1f;
                bottom = 1f;
                top = 0;
            }else {
                // The crop is normalized by the bitmap size: rect (100, 50, 300, 150) on a 400x200
                // bitmap gives left 0.25, right 0.75, top 0.25 and bottom 0.75. A null rect uses
                // the full 0 to 1 range.
                left = rect.left / (float) width;
                right = rect.right / (float) width;

                top = rect.top / (float) height;
                bottom = rect.bottom / (float) height;
            }
            // With a null bitmap this is skipped, and the previous transform stays.
            Matrix4.setOrtho(transformMatrix, 0, left, top, right, bottom, 0, 0, 1, 1);
        }
    }

    @Override
    public void setOrientation(int orientation, int rotation) {
    }

    @Override
    public AtomicRefCounted<Texture> acquireTexture() {
        createTexture();
        return textureRef.retain();
    }

    public void clear(){
        releaseTexture();
    }
}
