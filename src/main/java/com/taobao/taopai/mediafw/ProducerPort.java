package com.taobao.taopai.mediafw;

/**
 * The output side of a node: what {@link MediaNode#getSourcePort} returns and what the pipeline
 * hands to the downstream node's {@link MediaNode#setSinkPortLink}.
 */
public interface ProducerPort<T> {
}
