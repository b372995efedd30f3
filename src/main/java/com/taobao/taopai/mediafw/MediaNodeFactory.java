/*
 * Makes a node around the host it is given; MediaGraph.addNode takes one.
 */
package com.taobao.taopai.mediafw;

public interface MediaNodeFactory<N extends MediaNode> {

    N newMediaNode(MediaNodeHost host) throws Throwable;
}
