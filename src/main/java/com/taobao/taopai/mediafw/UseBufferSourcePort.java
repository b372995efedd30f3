package com.taobao.taopai.mediafw;

/**
 * A producer that fills buffers handed in by its consumer.
 */
public interface UseBufferSourcePort<T> extends ProducerPort<T> {

    void addSampleBuffer(int id, T buffer);

    void recycleSample(MediaSample<T> sample);
}
