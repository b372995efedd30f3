package com.taobao.taopai.mediafw;

public interface TypedProducerPort<T> extends ProducerPort<T> {

    /**
     * Writes one sample into the writer. -11 means none is ready yet, -541478725 (AVERROR_EOF)
     * means the stream has ended.
     */
    int produceSample(TypedWriter<T> writer);
}
