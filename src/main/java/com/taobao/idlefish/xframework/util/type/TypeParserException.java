/*
 * Unchecked exception with message and cause, constructible only within this package.
 */
package com.taobao.idlefish.xframework.util.type;

public class TypeParserException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    TypeParserException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
