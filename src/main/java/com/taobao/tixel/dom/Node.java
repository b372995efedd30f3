package com.taobao.tixel.dom;

/**
 * A node of a document tree: a parent, an ordered list of children and the siblings around it.
 */
public interface Node {

    void appendChild(Node child);

    <T extends Node> T cloneNode(boolean deep);

    NodeList<? extends Node> getChildNodes();

    Node getFirstChild();

    Node getLastChild();

    Node getNextSibling();

    Node getParentNode();

    Node getPreviousSibling();

    boolean hasChildNodes();

    Node insertBefore(Node newChild, Node refChild);

    void removeChild(Node child);

    Node replaceChild(Node newChild, Node oldChild);
}
