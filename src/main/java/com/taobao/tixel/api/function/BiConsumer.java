/*
 * A callback that takes two values and returns nothing, such as a device-configured notifier.
 */
package com.taobao.tixel.api.function;

public interface BiConsumer<T, U> {

    void accept(T t, U u);
}
