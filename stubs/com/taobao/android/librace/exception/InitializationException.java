// Stand-in for the render engine SDK's start-up failure (com.taobao.android.librace.exception.InitializationException).
package com.taobao.android.librace.exception;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
