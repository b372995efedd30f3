/*
 * Maps a primitive int to a result of type R.
 */
package com.taobao.tixel.function;

public interface IntFunction<R> {

    R apply(int value);
}
