/*
 * Feeds frames from an Android SurfaceTexture into a texture element as an external OES texture.
 * onUpdateBitmap creates the GL texture and the SurfaceTexture and hands the latter to the holder.
 * update latches the newest frame and publishes it with its transform, and onDetach tears
 * everything down in reverse. Frame-available callbacks are only forwarded to the optional
 * listener, so a new frame appears only after update is called.
 */
package com.taobao.taopai.stage;

import android.graphics.SurfaceTexture;
import android.graphics.SurfaceTexture.OnFrameAvailableListener;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.support.annotation.Nullable;

import com.taobao.taopai.graphics.SurfaceTextureHolder;

public class SurfaceTextureElement extends TextureElement implements SurfaceTexture.OnFrameAvailableListener
{
    private final SurfaceTextureHolder holder;
    private final OnFrameAvailableListener listener;
    private final float[] transformMatrix;

    private SurfaceTexture surfaceTexture;
    private int textureId;

    public SurfaceTextureElement(SurfaceTextureHolder holder, @Nullable OnFrameAvailableListener listener) {
        this.transformMatrix = new float[16];
        this.holder  = holder;
        this.listener = listener;
    }

    @Override
    protected void onUpdateBitmap() {
        super.onUpdateBitmap();

        int[] namebuf = new int[1];
        GLES10.glGenTextures(namebuf.length, namebuf, 0);
        textureId = namebuf[0];

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        holder.setSurfaceTexture(surfaceTexture);
     }

    @Override
    protected void onDetach()
    {
        // The holder is cleared before the SurfaceTexture is released and the texture name
        // deleted, the reverse of onUpdateBitmap.
        holder.setSurfaceTexture(null);

        surfaceTexture.release();
        surfaceTexture = null;

        GLES10.glDeleteTextures(1, new int[] { textureId }, 0);

        clearBitmap();

        super.onDetach();
    }

    @Override
    protected void onAlphaChanged(float alpha)
    {
        // An alpha change re-latches and republishes the current frame through update.
        update();
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public long getTimestamp() {
        if (null != surfaceTexture) {
            return surfaceTexture.getTimestamp();
        } else {
            // Long.MIN_VALUE signals that there is no SurfaceTexture, that is, before
            // onUpdateBitmap or after onDetach.
            return Long.MIN_VALUE;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        if (null != listener) {
            listener.onFrameAvailable(surfaceTexture);
        }
    }

    public void update() {
        if (null == surfaceTexture) {
            return;
        }

        // Latches the newest frame, then reads the texture-coordinate matrix belonging to that
        // same frame before publishing both.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
        setTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, transformMatrix);
    }
}
