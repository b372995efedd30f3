/*
 * Keeps a tree in which each node links to its parent, its first and last child and its two
 * siblings, so a node is also the list of its own children. appendChild, insertBefore, removeChild
 * and replaceChild rewire those five links. The read methods item, getLength and the iterator walk
 * the sibling chain from firstChild forward. cloneNode relies on clone to drop every link, then
 * for a deep copy rebuilds the subtree by appending cloned children in order. The cast in each
 * mutator means every node passed in must be a DefaultNode.
 */
package com.taobao.tixel.dom.impl;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.NodeList;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 双向链表实现的树节点, 同时作为自身子节点的列表.
 */
public class DefaultNode implements Node, NodeList<DefaultNode>, Serializable, Cloneable {
    /**
     * Together with childCount these links are the whole tree state: children form a chain from
     * firstChild to lastChild through nextSibling and previousSibling, and each child points back
     * through parentNode.
     */
    private DefaultNode parentNode;
    private DefaultNode firstChild;
    private DefaultNode lastChild;
    private DefaultNode previousSibling;
    private DefaultNode nextSibling;
    private int childCount;

    /**
     * 把child附加到末尾
     */
    public void appendChild(@NonNull Node child) {
        DefaultNode node = (DefaultNode) child;

        // Detaching from any current parent first, this node included, means appending an existing
        // child moves it to the end instead of linking it twice.
        if (node.parentNode != null) {
            node.parentNode.removeChild(node);
        }

        // In an empty list the node becomes both ends; otherwise it is linked after the old
        // lastChild.
        if (firstChild == null) {
            firstChild = node;
            lastChild = node;

            childCount = 1;
        } else {
            lastChild.nextSibling = node;
            node.previousSibling = lastChild;
            lastChild = node;

            childCount++;

        }

        node.parentNode = this;
    }

    @Override
    protected final DefaultNode clone() throws CloneNotSupportedException {
        // super.clone copies every field, the links included, so they are cleared here to give a
        // detached node with no children; other fields of a subclass keep the shallow copy.
        DefaultNode node = (DefaultNode) super.clone();
        node.firstChild = null;
        node.lastChild = null;
        node.previousSibling = null;
        node.nextSibling = null;
        node.parentNode = null;
        node.childCount = 0;
        return node;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final DefaultNode cloneNode(boolean deep) {
        try {
            DefaultNode node = this.clone();
            if (deep) {
                // Each child is cloned deeply and appended in turn, so the copy keeps the same
                // child order and the recursion goes as deep as the subtree.
                for (Node item : this.getChildNodes()) {
                    node.appendChild(item.cloneNode(true));
                }
            }

            return node;
        } catch (CloneNotSupportedException e) {
            // Object.clone throws this only for classes that are not Cloneable, which DefaultNode
            // is, so it is rethrown unchecked and callers need no try.
            throw new RuntimeException(e);
        }
    }

    @JSONField(serialize = false)
    @Override
    public NodeList<DefaultNode> getChildNodes() {
        // The node itself is its child list, so the returned view changes as children are added or
        // removed.
        return this;
    }

    @JSONField(serialize = false)
    public Node getFirstChild() {
        return firstChild;
    }

    @JSONField(serialize = false)
    public Node getLastChild() {
        return lastChild;
    }

    @JSONField(serialize = false)
    public int getLength() {
        return childCount;
    }

    @JSONField(serialize = false)
    public Node getNextSibling() {
        return nextSibling;
    }

    @JSONField(serialize = false)
    public Node getParentNode() {
        return parentNode;
    }

    @JSONField(serialize = false)
    public DefaultNode getPreviousSibling() {
        return previousSibling;
    }

    @JSONField(serialize = false)
    public boolean hasChildNodes() {
        return childCount > 0;
    }

    /**
     * 在引用节点的前面插入一个节点
     */
    public Node insertBefore(Node newChild, Node refChild) {
        DefaultNode aNewChild = (DefaultNode) newChild;
        DefaultNode aRefChild = (DefaultNode) refChild;

        if (this != aRefChild.parentNode) {
            throw new IllegalArgumentException("the reference node is not a child");
        }

        // Unlike appendChild, an attached node is rejected here rather than moved, so callers must
        // detach it first.
        if (aNewChild.parentNode != null) {
            throw new IllegalArgumentException("the node is already attached");
        }

        // A reference node with no previous sibling is the first child, so the new node becomes
        // firstChild; otherwise it is spliced in between the reference and its predecessor.
        if (null == aRefChild.previousSibling) {
            firstChild = aNewChild;
        } else {
            aRefChild.previousSibling.nextSibling = aNewChild;
            aNewChild.previousSibling = aRefChild.previousSibling;
        }

        aNewChild.parentNode = this;
        aNewChild.nextSibling = aRefChild;
        aRefChild.previousSibling = aNewChild;
        childCount++;
        return aNewChild;
    }

    @Override
    public DefaultNode item(int index) {
        DefaultNode value = firstChild;
        int position = 0;
        // Walks the sibling chain, so lookup costs time in proportion to index; an index at or
        // past getLength yields null, and an index of zero or below yields firstChild.
        while (position < index && value != null) {
            value = value.nextSibling;
            position++;
        }

        return value;
    }

    @Override
    public Iterator<DefaultNode> iterator() {
        return new DefaultIterator(firstChild);
    }

    /**
     * 删除当前节点中的某个节点.
     */
    public void removeChild(Node track) {
        DefaultNode oldChild = (DefaultNode) track;
        if (this != oldChild.parentNode) {
            throw new IllegalArgumentException("the track is not a child");
        }

        // Predecessor and successor are read before the child's links are cleared so they can be
        // joined to each other.
        DefaultNode prev = oldChild.previousSibling;
        DefaultNode next = oldChild.nextSibling;

        // Removing the first or last child moves firstChild or lastChild to the neighbour; for an
        // only child both end up null.
        if (prev != null) {
            prev.nextSibling = next;
        } else {
            firstChild = next;

            if (null != firstChild) {
                firstChild.previousSibling = null; // fix the prev pointer
            }
        }

        if (next != null) {
            next.previousSibling = prev;
        } else {
            lastChild = prev;

            if (null != lastChild) {
                lastChild.nextSibling = null; // fix the next pointer
            }
        }


        // Clearing the removed node's links lets it be inserted again, since insertBefore rejects
        // any node that still has a parent.
        oldChild.parentNode = null;
        oldChild.nextSibling = null;
        oldChild.previousSibling = null;

        childCount--;
    }

    @Override
    public Node replaceChild(@NonNull Node newChild, @NonNull Node oldChild) {
        DefaultNode aNewChild = (DefaultNode) newChild;
        DefaultNode aOldChild = (DefaultNode) oldChild;

        // Replacing a node with itself would unlink and relink the same node, so it is refused.
        if (aOldChild == aNewChild) {
            throw new IllegalArgumentException("current and replacement are the same");
        }

        if (this != aOldChild.parentNode) {
            throw new IllegalArgumentException("not a child");
        }

        // A newChild attached elsewhere is detached first, with removeChild updating that parent's
        // links and count.
        if (aNewChild.parentNode != null) {
            aNewChild.parentNode.removeChild(aNewChild);
        }

        // take the aOldChild offline
        aOldChild.parentNode = null;

        // update the reference
        aNewChild.parentNode = this;

        // newChild takes over oldChild's neighbours in both directions, becoming firstChild or
        // lastChild wherever oldChild was at an end.
        aNewChild.previousSibling = aOldChild.previousSibling;
        if (null != aOldChild.previousSibling) {
            aOldChild.previousSibling.nextSibling = aNewChild;
        } else {
            this.firstChild = aNewChild;
        }
        aNewChild.nextSibling = aOldChild.nextSibling;
        if (null != aOldChild.nextSibling) {
            aOldChild.nextSibling.previousSibling = aNewChild;
        } else {
            this.lastChild = aNewChild;
        }

        aOldChild.previousSibling = null;
        aOldChild.nextSibling = null;

        // The old child is returned with its parent and sibling links cleared, ready to be
        // attached again.
        return aOldChild;
    }

    private static class DefaultIterator implements Iterator {
        private DefaultNode current;

        public DefaultIterator(DefaultNode current) {
            this.current = current;
        }

        /**
         * Returns the current node and steps to its next sibling; callers must check hasNext
         * first, because stepping reads a field of current.
         */
        public DefaultNode nextNode() {
            DefaultNode res = this.current;
            this.current = this.current.nextSibling;
            return res;
        }

        @Override
        public boolean hasNext() {
            return null != this.current;
        }

        @Override
        public Object next() {
            return nextNode();
        }
    }
}
