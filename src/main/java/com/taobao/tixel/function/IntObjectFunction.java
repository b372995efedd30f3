/*
 * Maps an int plus a context object to a result.
 */
package com.taobao.tixel.function;

public interface IntObjectFunction<U, R> {

    R apply(int value, U context);
}
