package com.outside.shadow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the scene graph of the native stage renderer (libtaopai-jni: Stage, the Element
 * nodes, shader effects): each native node is a Node kept in MediaHandles, holding what the Java
 * side set on it. Nothing is drawn.
 */
public final class StageNodes {

    public static final class Node {
        public final String kind;
        /**
         * The Java object the native node calls back, or null.
         */
        public final Object peer;
        public float x;
        public float y;
        public float width;
        public float height;
        public boolean visible = true;
        public float inPoint = 0;
        public float outPoint = Float.MAX_VALUE;
        public Node parent;
        public final List<Node> children = new ArrayList<>();
        /**
         * Everything else set through the node's natives, by name (bitmap, bitmapPath, alpha,
         * texture, effect, weight, ...).
         */
        public final Map<String, Object> properties = new HashMap<>();

        Node(String kind, Object peer) {
            this.kind = kind;
            this.peer = peer;
        }

        public Object get(String name) {
            synchronized (properties) {
                return properties.get(name);
            }
        }

        public void set(String name, Object value) {
            synchronized (properties) {
                properties.put(name, value);
            }
        }

        /**
         * The node is shown at the time: visible and inPoint <= time < outPoint.
         */
        public boolean isActiveAt(float time) {
            return visible && inPoint <= time && time < outPoint;
        }
    }

    private StageNodes() {
    }

    public static long create(String kind, Object peer) {
        return MediaHandles.put(new Node(kind, peer));
    }

    public static Node get(long handle) {
        return MediaHandles.get(handle);
    }

    static boolean append(long parentHandle, long childHandle) {
        final Node parent = get(parentHandle);
        final Node child = get(childHandle);
        if (null == parent || null == child) {
            return false;
        }
        synchronized (StageNodes.class) {
            if (null != child.parent) {
                child.parent.children.remove(child);
            }
            parent.children.add(child);
            child.parent = parent;
        }
        return true;
    }

    static boolean remove(long parentHandle, long childHandle) {
        final Node parent = get(parentHandle);
        final Node child = get(childHandle);
        if (null == parent || null == child) {
            return false;
        }
        synchronized (StageNodes.class) {
            if (!parent.children.remove(child)) {
                return false;
            }
            child.parent = null;
        }
        return true;
    }

    static boolean dispose(long handle) {
        final Node node = MediaHandles.remove(handle);
        if (null == node) {
            return false;
        }
        synchronized (StageNodes.class) {
            if (null != node.parent) {
                node.parent.children.remove(node);
                node.parent = null;
            }
        }
        return true;
    }

    /**
     * The nodes under root in drawing order (depth first, root first).
     */
    public static List<Node> flatten(Node root) {
        final ArrayList<Node> list = new ArrayList<>();
        if (null != root) {
            synchronized (StageNodes.class) {
                collect(root, list);
            }
        }
        return list;
    }

    private static void collect(Node node, List<Node> out) {
        out.add(node);
        for (Node child : node.children) {
            collect(child, out);
        }
    }
}
