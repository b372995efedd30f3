package com.taobao.taopai.mediafw;

public interface TypedWriter<T> {

    /**
     * Takes the sample; a negative result means it was not accepted.
     */
    int writeSample(T sample);
}
