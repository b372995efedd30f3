/*
 * Produces a value of type T on each call, with no input.
 */
package com.taobao.tixel.api.function;

public interface Supplier<T> {

    T get();
}
