package com.taobao.taopai.mediafw.impl;

/**
 * Maps sample times of a source onto composition time.
 */
public interface TimeEditor {

    /**
     * @return 0 to pass the sample on, 1 to seek to {@link SeekingTimeEditor#getSeekTime}, 2 to
     * drop it, 3 to end the stream
     */
    int feedSample(long timestamp, int flags);

    long getCompositionTime(long timestamp);
}
