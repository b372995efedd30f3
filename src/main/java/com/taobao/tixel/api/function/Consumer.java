/*
 * A callback that takes one value and returns nothing, such as an image description consumer.
 */
package com.taobao.tixel.api.function;

public interface Consumer<T> {

    void accept(T t);
}
