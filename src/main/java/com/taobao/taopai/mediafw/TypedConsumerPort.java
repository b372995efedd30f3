package com.taobao.taopai.mediafw;

public interface TypedConsumerPort<T> extends ConsumerPort<T> {

    /**
     * Reads one sample through the reader. -11 means the consumer has no room for it now.
     */
    int consumeSample(TypedReader<T> reader);
}
