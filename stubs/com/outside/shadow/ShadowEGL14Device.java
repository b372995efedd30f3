package com.outside.shadow;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the device's EGL (android.opengl.EGL14), in place of Robolectric's shadow, which
 * lacks config queries: one display with one RGBA8888 config that can do pbuffer and window
 * surfaces and ES 2/3 contexts. Contexts and surfaces are handles; a context is current on the
 * thread that made it current. Nothing is drawn: a swap hands an empty frame to the window's
 * consumer.
 */
@Implements(EGL14.class)
public class ShadowEGL14Device {

    private static final AtomicLong HANDLES = new AtomicLong(1);
    private static final ThreadLocal<EGLContext> CURRENT = new ThreadLocal<>();
    private static final Map<Integer, Integer> CONFIG = new HashMap<>();
    private static final Map<EGLSurface, Object> WINDOWS = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Map<EGLSurface, int[]> PBUFFER_SIZES = new java.util.concurrent.ConcurrentHashMap<>();
    /** The presentation time set for a surface's next swap (ShadowEGLExtDevice). */
    static final Map<EGLSurface, Long> PRESENTATION_NS = new java.util.concurrent.ConcurrentHashMap<>();

    static {
        CONFIG.put(EGL14.EGL_RED_SIZE, 8);
        CONFIG.put(EGL14.EGL_GREEN_SIZE, 8);
        CONFIG.put(EGL14.EGL_BLUE_SIZE, 8);
        CONFIG.put(EGL14.EGL_ALPHA_SIZE, 8);
        CONFIG.put(EGL14.EGL_BUFFER_SIZE, 32);
        CONFIG.put(EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT | EGL14.EGL_WINDOW_BIT);
        CONFIG.put(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT | EGLExt.EGL_OPENGL_ES3_BIT_KHR);
        CONFIG.put(EGL14.EGL_CONFORMANT, EGL14.EGL_OPENGL_ES2_BIT | EGLExt.EGL_OPENGL_ES3_BIT_KHR);
        CONFIG.put(EGLExt.EGL_RECORDABLE_ANDROID, EGL14.EGL_TRUE);
        CONFIG.put(EGL14.EGL_CONFIG_CAVEAT, EGL14.EGL_NONE);
        CONFIG.put(EGL14.EGL_CONFIG_ID, 1);
    }

    private static <T> T handle(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor(long.class);
            constructor.setAccessible(true);
            return constructor.newInstance(HANDLES.incrementAndGet());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final EGLDisplay DISPLAY = handle(EGLDisplay.class);
    private static final EGLConfig THE_CONFIG = handle(EGLConfig.class);

    @Implementation
    protected static EGLDisplay eglGetDisplay(int displayId) {
        return DISPLAY;
    }

    @Implementation
    protected static boolean eglInitialize(EGLDisplay dpy, int[] major, int majorOffset, int[] minor, int minorOffset) {
        major[majorOffset] = 1;
        minor[minorOffset] = 4;
        return true;
    }

    @Implementation
    protected static boolean eglGetConfigs(EGLDisplay dpy, EGLConfig[] configs, int configsOffset, int configSize,
                                           int[] numConfig, int numConfigOffset) {
        if (null != configs && configSize > 0) {
            configs[configsOffset] = THE_CONFIG;
        }
        numConfig[numConfigOffset] = 1;
        return true;
    }

    @Implementation
    protected static boolean eglChooseConfig(EGLDisplay dpy, int[] attribList, int attribListOffset,
                                             EGLConfig[] configs, int configsOffset, int configSize,
                                             int[] numConfig, int numConfigOffset) {
        return eglGetConfigs(dpy, configs, configsOffset, configSize, numConfig, numConfigOffset);
    }

    @Implementation
    protected static boolean eglGetConfigAttrib(EGLDisplay dpy, EGLConfig config, int attribute, int[] value,
                                                int offset) {
        final Integer v = CONFIG.get(attribute);
        value[offset] = null != v ? v : 0;
        return true;
    }

    @Implementation
    protected static EGLContext eglCreateContext(EGLDisplay dpy, EGLConfig config, EGLContext shareContext,
                                                 int[] attribList, int offset) {
        return handle(EGLContext.class);
    }

    @Implementation
    protected static boolean eglQueryContext(EGLDisplay dpy, EGLContext ctx, int attribute, int[] value, int offset) {
        value[offset] = EGL14.EGL_CONTEXT_CLIENT_VERSION == attribute ? 3 : 0;
        return true;
    }

    @Implementation
    protected static EGLSurface eglCreatePbufferSurface(EGLDisplay dpy, EGLConfig config, int[] attribList,
                                                        int offset) {
        final EGLSurface surface = handle(EGLSurface.class);
        final int[] size = new int[2];
        for (int i = offset; null != attribList && i + 1 < attribList.length && EGL14.EGL_NONE != attribList[i]; i += 2) {
            if (EGL14.EGL_WIDTH == attribList[i]) {
                size[0] = attribList[i + 1];
            } else if (EGL14.EGL_HEIGHT == attribList[i]) {
                size[1] = attribList[i + 1];
            }
        }
        PBUFFER_SIZES.put(surface, size);
        return surface;
    }

    /**
     * A pbuffer has the size it was made with; a window's buffers are not known here and count as 0.
     */
    @Implementation
    protected static boolean eglQuerySurface(EGLDisplay dpy, EGLSurface surface, int attribute, int[] value,
                                             int offset) {
        final int[] size = null != surface ? PBUFFER_SIZES.get(surface) : null;
        value[offset] = null == size ? 0 : EGL14.EGL_WIDTH == attribute ? size[0] : EGL14.EGL_HEIGHT == attribute ? size[1] : 0;
        return true;
    }

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay dpy, EGLConfig config, Object win,
                                                       int[] attribList, int offset) {
        final EGLSurface surface = handle(EGLSurface.class);
        if (null != win) {
            WINDOWS.put(surface, win);
        }
        return surface;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay dpy, EGLSurface surface) {
        if (null != surface) {
            WINDOWS.remove(surface);
            PBUFFER_SIZES.remove(surface);
            PRESENTATION_NS.remove(surface);
        }
        return true;
    }

    @Implementation
    protected static boolean eglDestroyContext(EGLDisplay dpy, EGLContext ctx) {
        if (null != ctx && ctx.equals(CURRENT.get())) {
            CURRENT.remove();
        }
        return true;
    }

    @Implementation
    protected static boolean eglMakeCurrent(EGLDisplay dpy, EGLSurface draw, EGLSurface read, EGLContext ctx) {
        if (null == ctx || 0 == ctx.getNativeHandle()) {
            CURRENT.remove();
        } else {
            CURRENT.set(ctx);
        }
        return true;
    }

    @Implementation
    protected static EGLContext eglGetCurrentContext() {
        final EGLContext ctx = CURRENT.get();
        return null != ctx ? ctx : EGL14.EGL_NO_CONTEXT;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
        // The frame (with nothing drawn in it) goes to the window's consumer, e.g. an ImageReader,
        // which then has an image of its own size, or an encoder's input surface, at the time set
        // for it (else now).
        final Object window = null != surface ? WINDOWS.get(surface) : null;
        final ShadowMediaCodecDevice encoder = ShadowMediaCodecDevice.forInput(window);
        if (null != encoder) {
            final Long time = PRESENTATION_NS.remove(surface);
            encoder.onFrame(null != time ? time : System.nanoTime());
        } else if (window instanceof android.view.Surface) {
            final android.view.Surface target = (android.view.Surface) window;
            try {
                target.unlockCanvasAndPost(target.lockCanvas(null));
            } catch (RuntimeException e) {
                return false;
            }
        }
        return true;
    }

    @Implementation
    protected static int eglGetError() {
        return EGL14.EGL_SUCCESS;
    }

    @Implementation
    protected static String eglQueryString(EGLDisplay dpy, int name) {
        return EGL14.EGL_EXTENSIONS == name ? "EGL_ANDROID_recordable EGL_ANDROID_presentation_time" : "";
    }
}
