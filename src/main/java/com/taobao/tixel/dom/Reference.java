package com.taobao.tixel.dom;

/**
 * A reference to a node, such as a drawing used as a mask.
 */
public interface Reference<T> {

    T get();
}
