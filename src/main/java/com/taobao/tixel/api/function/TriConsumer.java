/*
 * A callback that takes three values, such as a device, a format and a failure cause.
 */
package com.taobao.tixel.api.function;

public interface TriConsumer<T, U, V> {

    void accept(T t, U u, V v);
}
