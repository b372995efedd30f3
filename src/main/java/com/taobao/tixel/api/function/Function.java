/*
 * Maps one value of type T to a result of type R.
 */
package com.taobao.tixel.api.function;

public interface Function<T, R> {

    R apply(T t);
}
