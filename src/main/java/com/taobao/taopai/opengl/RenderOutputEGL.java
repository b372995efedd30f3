/*
 * Wraps an EGL surface as a RenderOutput. It caches the surface's width and height from
 * eglQuerySurface at construction and on each updateSize call. close hands the surface back to the
 * DriverEGL for destruction and replaces it with EGL_NO_SURFACE.
 */
package com.taobao.taopai.opengl;

import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.taobao.tixel.logging.Log;

public final class RenderOutputEGL extends RenderOutput
{
    private static final String TAG = "RenderOutputEGL";

    private final DriverEGL driver;

    private EGLSurface surface;

    private int width;

    private int height;

    public RenderOutputEGL(DriverEGL driver, EGLSurface surface) {
        this.driver = driver;
        this.surface = surface;
        queryDimensions();
    }

    /**
     * Queries use the driver's display. A failed query is logged, but the cached value is still
     * taken from the array, so a failed width query stores 0.
     */
    private void queryDimensions()
    {
        final EGLDisplay display = driver.display;
        final EGLSurface surface = this.surface;
        final int[] value = new int[1];

        if (!EGL14.eglQuerySurface(display, surface, EGL14.EGL_WIDTH, value, 0)) {
            Log.errorFormat(TAG, "error getting surface width: %d", EGL14.eglGetError());
        }
        width = value[0];

        if (!EGL14.eglQuerySurface(display, surface, EGL14.EGL_HEIGHT, value, 0)) {
            Log.errorFormat(TAG, "error getting surface height: %d", EGL14.eglGetError());
        }
        height = value[0];
    }

    /**
     * Call this after the underlying surface changes size; the getters return the cached values
     * until then.
     */
    @Override
    public void updateSize() {
        queryDimensions();
    }

    EGLSurface getSurface() {
        return surface;
    }

    /**
     * After close, getSurface returns EGL_NO_SURFACE.
     */
    @Override
    public void close() {
        driver.destroySurface(surface);
        surface = EGL14.EGL_NO_SURFACE;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return width;
    }
}
