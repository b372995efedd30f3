package com.taobao.taopai.stage;

/**
 * Makes an object from one argument.
 */
public interface ObjectFactory1<A, T> {

    T create(A arg);
}
