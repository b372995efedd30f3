package com.outside.shadow;

import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's EGL extensions (android.opengl.EGLExt): the presentation time set for
 * a surface goes with its next swap (ShadowEGL14Device), as EGL_ANDROID_presentation_time does.
 */
@Implements(EGLExt.class)
public class ShadowEGLExtDevice {

    @Implementation
    protected static boolean eglPresentationTimeANDROID(EGLDisplay dpy, EGLSurface surface, long time) {
        ShadowEGL14Device.PRESENTATION_NS.put(surface, time);
        return true;
    }
}
