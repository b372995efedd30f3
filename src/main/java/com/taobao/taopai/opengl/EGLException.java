package com.taobao.taopai.opengl;

import android.opengl.EGL14;

/**
 * An EGL call failed; the message carries the EGL error code read when the exception is made.
 */
public class EGLException extends RuntimeException {

    public final int error;

    public EGLException() {
        this(null);
    }

    public EGLException(String message) {
        this(message, EGL14.eglGetError());
    }

    private EGLException(String message, int error) {
        super(null != message
                ? String.format("%s: EGL error 0x%x", message, error)
                : String.format("EGL error 0x%x", error));
        this.error = error;
    }
}
