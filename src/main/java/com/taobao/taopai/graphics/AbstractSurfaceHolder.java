/*
 * Base SurfaceHolder that holds one Surface at a time and tells its registered callbacks when that
 * surface is swapped. Subclasses push surfaces through updateSurface, and dispatchSurfaceChanged
 * reports size changes without a swap. Canvas locking forwards to the current surface, and the
 * size, format, type and keep-screen-on setters do nothing here.
 */
package com.taobao.taopai.graphics;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;

public abstract class AbstractSurfaceHolder implements SurfaceHolder {
    private final ArrayList<Callback> callbacks = new ArrayList<>();

    private Surface surface;

    /**
     * The order is: surfaceDestroyed for the old surface, then its release, then surfaceCreated
     * for the new one, then surfaceChanged. surfaceChanged is sent only if both width and height
     * are positive, so a call with 0 and 0 fires surfaceCreated alone. Passing null only tears
     * down the current surface.
     */
    protected void updateSurface(Surface surface, int format, int width, int height) {
        if (null != this.surface) {
            for (Callback callback : this.callbacks) {
                callback.surfaceDestroyed(this);
            }
            this.surface.release();
        }

        this.surface = surface;

        if (null != this.surface) {
            for (Callback callback : callbacks) {
                callback.surfaceCreated(this);
            }
            for (Callback callback : callbacks) {
                if (0 < width && 0 < height) {
                    callback.surfaceChanged(this, format, width, height);
                }
            }
        }
    }

    @Override
    public void addCallback(Callback callback) {
        this.callbacks.add(callback);
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public Rect getSurfaceFrame() {
        return null;
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public Canvas lockCanvas() {
        return lockCanvas(null);
    }

    @Override
    public Canvas lockCanvas(Rect rect) {
        return surface.lockCanvas(rect);
    }

    @Override
    public void removeCallback(Callback callback) {
        this.callbacks.remove(callback);
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        surface.unlockCanvasAndPost(canvas);
    }

    /**
     * Unlike updateSurface, this does no size check, but nothing fires while no surface is held.
     */
    protected void dispatchSurfaceChanged(int format, int width, int height) {
        if (null != surface) {
            for (Callback callback : callbacks) {
                callback.surfaceChanged(this, format, width, height);
            }
        }
    }
}
