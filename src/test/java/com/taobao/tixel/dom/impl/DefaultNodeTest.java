/*
 * Exercises DefaultNode's child list: appending, inserting, replacing and removing children while
 * sibling and parent links stay consistent. It also covers deep cloning and preorder iteration of
 * a tree. The tests use only plain nodes and compare node identities rather than contents.
 */
package com.taobao.tixel.dom.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.NodeIterators;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DefaultNodeTest {

    /**
     * Collects a parent's children in the order getChildNodes iterates them.
     */
    private static List<Node> children(Node parent) {
        List<Node> list = new ArrayList<>();
        for (Node child : parent.getChildNodes()) {
            list.add(child);
        }
        return list;
    }

    @Test
    public void editsKeepOrderAndLinks() {
        DefaultNode root = new DefaultNode();
        DefaultNode a = new DefaultNode(), b = new DefaultNode(), c = new DefaultNode(), d = new DefaultNode();
        root.appendChild(a);
        root.appendChild(c);
        // insertBefore puts b ahead of c, so the order becomes a, b, c and b sits at index 1.
        root.insertBefore(b, c);
        assertEquals(Arrays.asList(a, b, c), children(root));
        assertSame(b, root.item(1));

        // replaceChild returns the node it took out and clears that node's parent. d takes over
        // c's place, including c's previous sibling.
        assertSame(c, root.replaceChild(d, c));
        assertNull(c.getParentNode());
        assertSame(d, root.getLastChild());
        assertSame(b, d.getPreviousSibling());

        // Removing the first child makes the next one first and clears its previous-sibling link.
        root.removeChild(a);
        assertSame(b, root.getFirstChild());
        assertNull(b.getPreviousSibling());

        // appending an attached child moves it to the end
        root.appendChild(b);
        assertEquals(Arrays.asList(d, b), children(root));
        // The move leaves no duplicate entry behind.
        assertEquals(2, root.getLength());
    }

    /**
     * Unlike appendChild, insertBefore rejects a node that already has a parent instead of moving
     * it.
     */
    @Test(expected = IllegalArgumentException.class)
    public void insertBeforeRejectsAttachedNode() {
        DefaultNode root = new DefaultNode();
        DefaultNode a = new DefaultNode(), b = new DefaultNode();
        root.appendChild(a);
        root.appendChild(b);
        root.insertBefore(b, a);
    }

    @Test
    public void deepCloneCopiesSubtreeAndPreorderWalksIt() {
        DefaultNode root = new DefaultNode(), a = new DefaultNode(), a1 = new DefaultNode(), b = new DefaultNode();
        root.appendChild(a);
        a.appendChild(a1);
        root.appendChild(b);

        // A deep clone of a has no parent and its own copy of a1, and it leaves the original a1
        // under a.
        DefaultNode copy = a.cloneNode(true);
        assertNull(copy.getParentNode());
        assertEquals(1, copy.getLength());
        assertNotSame(a1, copy.getFirstChild());
        assertSame(a1, a.getFirstChild());

        List<Object> order = new ArrayList<>();
        // The walk is preorder: a node comes before its children, and a whole subtree comes before
        // the next sibling, giving root, a, a1, b.
        Iterator it = NodeIterators.iterate(root);
        while (it.hasNext()) {
            order.add(it.next());
        }
        assertEquals(Arrays.<Object>asList(root, a, a1, b), order);
    }
}
