package com.taobao.taopai.mediafw;

public interface TypedReader<T> {

    /**
     * Fills the sample; a negative result means nothing was read.
     */
    int readSample(T sample);
}
