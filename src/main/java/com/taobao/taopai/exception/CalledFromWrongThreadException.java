package com.taobao.taopai.exception;

/**
 * Thrown when an object bound to one thread is used from another.
 */
public class CalledFromWrongThreadException extends RuntimeException {
    public CalledFromWrongThreadException() {
        super("called from wrong thread: " + Thread.currentThread().getName());
    }
}
