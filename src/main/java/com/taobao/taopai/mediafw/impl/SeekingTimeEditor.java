package com.taobao.taopai.mediafw.impl;

/**
 * A time editor that may send the source back to an earlier time, e.g. to loop it.
 */
public interface SeekingTimeEditor extends TimeEditor {

    /**
     * @param duration the length of the source
     * @return 1 to seek to {@link #getSeekTime} and go on, 3 to end the stream
     */
    int feedEndOfStream(long duration);

    long getSampleTime(long compositionTime);

    long getSeekTime();

    void reset();
}
