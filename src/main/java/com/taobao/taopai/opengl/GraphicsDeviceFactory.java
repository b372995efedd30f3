/*
 * Collects device settings through chained setters and turns them into a GraphicsDevice in build.
 * Unset fields fall back to one queue named "DefaultCommandQueue", the default EGL display and the
 * shared tracker. build wraps the display in a DriverEGL and passes either the explicit EGLConfig
 * or the chooser as the state that queue 0's initialization hands to the driver.
 */
package com.taobao.taopai.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;

import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.api.function.Consumer;

/**
 * default GLDevice configuration:
 *  - 1 shared thread
 *  - default display
 *  - EGLConfig is optional, a chooser is also accepted.
 */

public class GraphicsDeviceFactory {
    private int queueCount = 1;
    private int contextMajor = 1;
    private int contextMinor = 1;
    private EGLConfig config;
    private EGLConfigChooser chooser;
    private EGLDisplay display;
    private Consumer<GraphicsDevice> readyCallback;
    private String queueName = "DefaultCommandQueue";

    private Tracker tracker = Trackers.TRACKER;

    /**
     * Builds a chooser from ordered rules: thresholds on colour, alpha, depth and stencil sizes,
     * bitmask rules on surface, renderable and conformant types, exact rules including the
     * recordable flag and the config caveat, and minimize rules on buffer size, samples and config
     * id. How these rules rank configs is decided by EGLConfigChooser.
     */
    static public EGLConfigChooser createDefaultChooser() {
        return (new EGLConfigChooser())
                .addThresholdRule(EGL14.EGL_RED_SIZE, 8, 0)
                .addThresholdRule(EGL14.EGL_GREEN_SIZE, 8, 0)
                .addThresholdRule(EGL14.EGL_BLUE_SIZE, 8, 0)
                .addThresholdRule(EGL14.EGL_ALPHA_SIZE, 8, 0)
                .addThresholdRule(EGL14.EGL_STENCIL_SIZE, 0, 0)
                .addThresholdRule(EGL14.EGL_DEPTH_SIZE, 0, 0)
                .addBitmaskRule(EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT | EGL14.EGL_WINDOW_BIT, 0)
                .addBitmaskRule(EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT, 0)
                .addBitmaskRule(EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR | EGL14.EGL_OPENGL_ES2_BIT, 0)
                .addBitmaskRule(EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, 0)
                .addBitmaskRule(EGL14.EGL_CONFORMANT, EGL14.EGL_OPENGL_ES2_BIT, 0)
                .addBitmaskRule(EGL14.EGL_CONFORMANT, EGLExt.EGL_OPENGL_ES3_BIT_KHR, 0)
                .addExactRule(EGLExt.EGL_RECORDABLE_ANDROID, EGL14.EGL_TRUE, 0)
                .addExactRule(12334, EGL14.EGL_TRUE, 0)
                .addExactRule(EGL14.EGL_CONFIG_CAVEAT, EGL14.EGL_NONE, 0)
                .addExactRule(EGL14.EGL_CONFIG_CAVEAT, EGL14.EGL_SLOW_CONFIG, 0)
                .addMinimizeRule(EGL14.EGL_BUFFER_SIZE)
                .addMinimizeRule(EGL14.EGL_SAMPLE_BUFFERS)
                .addMinimizeRule(EGL14.EGL_SAMPLES)
                .addMinimizeRule(EGL14.EGL_CONFIG_ID)
        ;
    }

    /**
     * Sets how many queues, and so how many threads, the built device gets.
     */
    public GraphicsDeviceFactory setQueueCount(int queueCount) {
        this.queueCount = queueCount;
        return this;
    }

    public GraphicsDeviceFactory setContextVersion(int major, int minor) {
        contextMajor = major;
        contextMinor = minor;
        return this;
    }

    public GraphicsDeviceFactory setConfig(EGLConfig config) {
        this.config = config;
        return this;
    }

    public GraphicsDeviceFactory setDisplay(EGLDisplay display) {
        this.display = display;
        return this;
    }

    public GraphicsDeviceFactory setChooser(EGLConfigChooser chooser) {
        this.chooser = chooser;
        return this;
    }

    public GraphicsDeviceFactory setTracker(Tracker tracker) {
        this.tracker = tracker;
        return this;
    }

    /**
     * The callback runs once, on queue 0's thread, after the device description has been
     * published.
     */
    public GraphicsDeviceFactory setReadyCallback(Consumer<GraphicsDevice> device) {
        this.readyCallback = device;
        return this;
    }
    public GraphicsDeviceFactory setQueueName(String name) {
        queueName = name;
        return this;
    }

    public GraphicsDevice build() {
        EGLDisplay display = this.display;
        // Only a display obtained here is initialized; a display given to setDisplay is used
        // without calling eglInitialize. The version numbers eglInitialize writes out are
        // discarded.
        if (null == display) {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            EGL14.eglInitialize(display, new int[1], 0, new int[1], 0);
        }
        Driver driver = new DriverEGL(display, queueCount, queueName, tracker);
        // An explicit config wins over the chooser; with neither set, the state passed on is null.
        Object state = null != config ? config : chooser;
        return new GraphicsDevice(driver, state, readyCallback);
    }
}
