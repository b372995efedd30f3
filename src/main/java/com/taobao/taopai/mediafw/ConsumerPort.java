package com.taobao.taopai.mediafw;

/**
 * The input side of a node: what {@link MediaNode#getSinkPort} returns and what the pipeline
 * hands to the upstream node's {@link MediaNode#setSourcePortLink}.
 */
public interface ConsumerPort<T> {
}
