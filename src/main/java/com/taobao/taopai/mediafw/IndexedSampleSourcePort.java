package com.taobao.taopai.mediafw;

/**
 * A producer whose samples stay its own until the consumer gives them back by id.
 */
public interface IndexedSampleSourcePort extends ProducerPort {

    /**
     * @param timestamp Long.MAX_VALUE to drop the sample, otherwise the time to render it at
     */
    void releaseSample(int id, long timestamp);
}
