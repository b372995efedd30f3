package com.taobao.tixel.dom;

import java.util.Iterator;

public class DepthFirstPreorderNodeIterator implements Iterator {
    /**
     * current.
     */
    private Node current;

    /**
     * construction method, which sets the current node
     * @param c current
     */
    public DepthFirstPreorderNodeIterator(Node c) {
        current = c;
    }

    /**
     * Successor with depth-first & preorder.
     * @param refNode
     * @return Node(hierarchy style)
     */
    static Node successor(Node refNode) {
        // A node's first child comes first. Otherwise the walk takes the next sibling of the node
        // or of its nearest ancestor that has one.
        Node node = refNode.getFirstChild();
        if (null != node) {
            return node;
        }

        do {
            node = refNode.getNextSibling();
            if (null != node) {
                return node;
            }
            // Climbing can leave the subtree of the start node, so iteration runs through the rest
            // of the tree, not only the start node's descendants.
            node = refNode.getParentNode();
            refNode = node;
        } while (null != refNode);

        return null;
    }

    public Node advance() {
        final Node node = current;
        current = successor(current);
        return node;
    }

    /*
     * current == null, has not next, otherwise current != null, has next.
     */
    @Override
    public boolean hasNext() {
        return current != null;
    }

    @Override
    public Object next() {
        // Check hasNext first, because the walk cannot advance past its last node.
        return advance();
    }
}
