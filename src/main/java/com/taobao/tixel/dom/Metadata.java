package com.taobao.tixel.dom;

import java.io.Serializable;

/**
 * Metadata attached to a node of type T; it is stored and serialized with the node.
 */
public interface Metadata<T> extends Serializable {
}
