package com.taobao.tixel.api.exception;

import java.io.IOException;

/**
 * An IOException raised by the platform's media code, carrying its negative result code.
 */
public class PlatformIOException extends IOException {
    public final int code;

    public PlatformIOException(String message, int code) {
        super(message);
        this.code = code;
    }
}
