package com.taobao.tixel.dom;

import java.util.Iterator;

public class NodeIterators {

    /**
     * Iterates the node and everything after it in depth-first preorder, starting with the node
     * itself.
     */
    public static Iterator iterate(Node node) {
        return new DepthFirstPreorderNodeIterator(node);
    }
}
