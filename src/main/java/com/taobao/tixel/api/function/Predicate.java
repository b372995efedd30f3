/*
 * Tests one value and answers true or false for it.
 */
package com.taobao.tixel.api.function;

public interface Predicate<T> {

    boolean test(T t);
}
