package com.taobao.taopai.mediafw;

/**
 * Media data flows through the {@link MediaPipeline} along with MediaSample objects.
 *
 * @param <T> buffer type
 */
public class MediaSample<T>
{
    /**
     * Sample id.
     */
    public int id;

    /**
     * Timestamp.
     */
    public long timestamp;

    /**
     * Sample duration.
     */
    public long duration;

    /**
     * Sample flags.
     */
    public int flags;

    /** sample buffer */
    public T buffer;
}
