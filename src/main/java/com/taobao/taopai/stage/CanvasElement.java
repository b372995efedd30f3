/*
 * Lets subclasses paint with an Android Canvas and exposes the result as an external OES texture.
 * onUpdateBitmap creates a GL texture and a single-buffered SurfaceTexture. On each alpha change
 * onAnimate runs, a Surface is made once a positive size is known, and onDraw paints into it when
 * a redraw is pending. The SurfaceTexture's frame callback, run on the given handler, latches the
 * frame into the texture and marks the element ready. setSurfaceSize forces a new surface and
 * invalidate forces a redraw.
 */
package com.taobao.taopai.stage;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES10;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.view.Surface;

import com.taobao.tixel.android.graphics.SurfaceTextureCompat;
import com.taobao.tixel.logging.Log;

/**
 * An Element with consumer canvas access
 */
public
class CanvasElement
    extends TextureElement
    implements SurfaceTexture.OnFrameAvailableListener
{
    private static final String TAG = "CanvasElement";

    private final Handler handler;

    /**
     * Refilled from the SurfaceTexture on each latched frame and passed along with the texture.
     */
    private final float[] transformMatrix = new float[16];

    private SurfaceTexture surfaceTexture;

    private Surface surface;

    private int textureId;

    public CanvasElement(Handler handler)
    {
        this.handler = handler;
    }

    private int surfaceWidth;

    private int surfaceHeight;

    /**
     * Set whenever the surface is dropped or invalidate runs; cleared only after a draw in
     * onAlphaChanged.
     */
    private boolean needsRedraw;

    private void releaseSurface()
    {
        if (null != surface) {
            surface.release();
            surface = null;
        }

        this.needsRedraw = true;
    }

    protected void onAnimate(float alpha)
    {
    }

    protected void invalidate()
    {
        this.needsRedraw = true;
    }

    protected void onDraw(Canvas canvas)
    {
    }

    private void updateTexture()
    {
        if (null == surfaceTexture) {
            return;
        }

        // Texture unit 0 is made active before updateTexImage binds the latched frame to the
        // external texture.
        GLES10.glActiveTexture(GLES10.GL_TEXTURE0);
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(transformMatrix);
        setTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId, transformMatrix);
        setReadyState(true);
    }

    /**
     * A Surface is created only when a SurfaceTexture exists and both sizes are positive; the
     * buffer size is set first so the canvas gets that size, and the new surface is marked for
     * drawing.
     */
    private boolean ensureSurface()
    {
        if (null == surface && null != surfaceTexture) {
            if (surfaceWidth > 0 && surfaceHeight > 0) {
                surfaceTexture.setDefaultBufferSize(surfaceWidth, surfaceHeight);
                surface = new Surface(surfaceTexture);
                invalidate();
            }
        }

        return null != surface;
    }

    private void drawToSurface()
    {
        Canvas canvas = null;
        try {
            canvas = surface.lockCanvas(null);
        } catch (Throwable t) {
            Log.e(TAG, "", t);
            return;
        }

        // failures while drawing or posting are logged, not propagated
        try {
            try {
                onDraw(canvas);
            } finally {
                // Runs in finally so the canvas is posted even when onDraw throws, and the surface
                // is not left locked.
                surface.unlockCanvasAndPost(canvas);
            }
        } catch (Throwable t) {
            Log.e(TAG, "", t);
        }
    }

    @Override
    protected final void onUpdateBitmap()
    {
        super.onUpdateBitmap();

        final int[] array = new int[1];
        GLES10.glGenTextures(1, array, 0);
        this.textureId = array[0];

        this.surfaceTexture = new SurfaceTexture(textureId, true);
        // A placeholder size; ensureSurface sets the real size before any Surface is created.
        this.surfaceTexture.setDefaultBufferSize(720, 1280);

        SurfaceTextureCompat.setOnFrameAvailableListener(surfaceTexture, this, handler);
        // Drops any Surface built on an earlier SurfaceTexture so ensureSurface wraps the new one.
        releaseSurface();
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture)
    {
        updateTexture();
    }

    @Override
    protected void onDetach()
    {
        releaseSurface();
        surfaceTexture.release();
        surfaceTexture = null;
        GLES10.glDeleteTextures(1, new int[]{textureId}, 0);
        clearBitmap();
        super.onDetach();
    }

    @Override
    protected final void onAlphaChanged(float value)
    {
        onAnimate(value);

        if (false == ensureSurface()) {
            return;
        }

        if (false == needsRedraw) {
            return;
        }

        // releaseTexImage applies in single-buffer mode, which onUpdateBitmap selects; it hands
        // the latched buffer back to the producer before the next draw, and an
        // IllegalStateException from it is ignored.
        try {
            surfaceTexture.releaseTexImage();
        } catch (IllegalStateException ex) {
        }

        drawToSurface();

        needsRedraw = false;

        // The old texture is withdrawn and the element marked not ready until onFrameAvailable
        // latches the newly drawn frame.
        clearBitmap();
        setReadyState(false);
    }

    public long getTimestamp()
    {
        if (null != this.surfaceTexture) {
            return this.surfaceTexture.getTimestamp();
        }

        // Long.MIN_VALUE signals that no SurfaceTexture exists, either not yet created or already
        // detached.
        return Long.MIN_VALUE;
    }

    public final void setSurfaceSize(int width, int height)
    {
        // An unchanged size is a no-op; any change drops the surface so the next alpha change
        // rebuilds it at the new size.
        if (this.surfaceWidth == width && this.surfaceHeight == height) {
            return;
        }

        this.surfaceWidth = width;
        this.surfaceHeight = height;
        releaseSurface();
    }

}
