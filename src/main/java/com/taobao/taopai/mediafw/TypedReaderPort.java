package com.taobao.taopai.mediafw;

/**
 * A producer that the consumer reads samples from; null when none is ready.
 */
public interface TypedReaderPort<T> extends ProducerPort<T> {

    T readSample();
}
