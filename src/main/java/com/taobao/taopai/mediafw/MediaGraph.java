package com.taobao.taopai.mediafw;

import com.taobao.tixel.api.function.Supplier;

/**
 * The nodes of a pipeline and the links between their ports.
 */
public interface MediaGraph {

    <N extends MediaNode> Supplier<N> addNode(int id, String name, MediaNodeFactory<N> factory) throws Throwable;

    void connect(Supplier<?> source, int sourcePort, Supplier<?> sink, int sinkPort);

    /**
     * @return null when no node has that id
     */
    <N extends MediaNode> Supplier<N> findNode(int id);

    <N extends MediaNode> boolean isSourceConnected(Supplier<N> source, int sourcePort);
}
