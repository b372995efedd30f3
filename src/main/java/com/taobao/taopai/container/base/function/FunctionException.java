package com.taobao.taopai.container.base.function;

/**
 * Raised when FunctionManager is asked for a function that no one registered.
 */
public class FunctionException extends Exception {
    public FunctionException(String message) {
        super(message);
    }
}
