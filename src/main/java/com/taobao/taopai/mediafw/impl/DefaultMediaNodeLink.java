/*
 * Records one directed connection from a source node's output port to a target node's input port,
 * plus a set of state bit flags.
 */
package com.taobao.taopai.mediafw.impl;

class DefaultMediaNodeLink {
    public final int targetPort;
    public final int sourcePort;
    public final DefaultNodeHolder<?> target;
    public final DefaultNodeHolder<?> source;
    /**
     * Bit flags; addState sets bits and never clears them.
     */
    public int state;

    DefaultMediaNodeLink(
        DefaultNodeHolder<?> source, int sourcePort,
        DefaultNodeHolder<?> target, int targetPort
        ) {
        this.source = source;
        this.sourcePort = sourcePort;
        this.target = target;
        this.targetPort = targetPort;
    }

    public boolean isSource(DefaultNodeHolder<?> node) {
        if (source == node) {
            return true;
        }
        return false;
    }

    public boolean isTarget(DefaultNodeHolder<?> node) {
        if (target == node) {
            return true;
        }
        return false;
    }

    public boolean hasState(int flags) {
        // True when any requested bit is set, e.g. state 0b101 and flags 0b100 gives 4, so true.
        if (0 < (state & flags)) {
            return true;
        }
        return false;
    }

    public void addState(int flags) {
        state |= flags;
    }

    /**
     * Returns source when node is the target; for any other node, including one not on this link,
     * returns target.
     */
    public DefaultNodeHolder<?> getOpposite(DefaultNodeHolder<?> node) {
        if (isTarget(node)) {
            return source;
        }
        return target;
    }
}
