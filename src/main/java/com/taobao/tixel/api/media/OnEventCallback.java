/*
 * A callback that reports an event with its sender and an argument object.
 */
package com.taobao.tixel.api.media;

public interface OnEventCallback<T, A> {
    void onEvent(T sender, A args);
}
