/*
 * Callback that takes two values and returns nothing.
 */
package com.taobao.tixel.function;

public interface BiConsumer<T, U> {

    void accept(T t, U u);
}
