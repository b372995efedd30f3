package com.taobao.taopai.mediafw;

/**
 * A consumer that the producer writes samples into.
 */
public interface TypedWriterPort<T> extends ConsumerPort<T> {

    boolean writeSample(T sample);
}
