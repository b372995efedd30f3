package com.taobao.taopai.opengl;

/**
 * A GL object could not be made; the message is the driver's info log.
 */
public class OpenGLException extends RuntimeException {

    public OpenGLException(String message) {
        super(message);
    }
}
