package com.taobao.tixel.dom;

/**
 * An ordered list of nodes, such as the children of a node.
 */
public interface NodeList<T extends Node> extends Iterable<T> {

    int getLength();

    T item(int index);
}
