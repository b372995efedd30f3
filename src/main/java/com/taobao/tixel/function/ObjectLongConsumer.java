/*
 * Callback taking an object and a primitive long, so the long is not boxed.
 */
package com.taobao.tixel.function;

public interface ObjectLongConsumer<T> {

    void accept(T t, long value);
}
