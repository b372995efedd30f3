package com.taobao.tixel.dom.nle;

import android.support.annotation.Nullable;

import com.taobao.tixel.dom.Element;
import com.taobao.tixel.dom.Metadata;

import java.io.Serializable;
import java.util.Map;

/**
 * An element placed on a timeline.
 * metadata the metadata of the track
 * name name of the track
 * startTime start time of the track in the timeline
 * inPoint in point of the track
 * outPoint out point of the track
 */
public interface Track extends Element, Serializable {
    /**
     * Every bit is set, so this equals -1, the value AbstractTrack gives a new track.
     */
    int SHARD_MASK_ALL = ~0;

    /**
     * Get the metadata of the track
     *
     * @return {@link Metadata}
     */
    @Nullable
    public Metadata<? extends Track> getMetadata();

    public void setMetadata(@Nullable Metadata<? extends Track> metadata);

    /**
     * Get the name of the track
     *
     * @return the name
     */
    @Nullable
    public String getName();

    public void setName(@Nullable String name);

    /**
     * Return the start time of the track
     *
     * @return start time
     */
    public float getStartTime();

    public void setStartTime(float startTime);

    /**
     * Return the in point of the track
     *
     * @return in point
     */
    public float getInPoint();

    public void setInPoint(float inPoint);

    /**
     * Return the out point of the track
     *
     * @return out point
     */
    public float getOutPoint();

    public void setOutPoint(float outPoint);

    /**
     * May be null when no extras were set.
     */
    @Nullable
    public Map<String, String> getExtras();

    public void setExtras(@Nullable Map<String, String> extras);

    /**
     * Bit mask of shards. AbstractTrack returns it as stored, with no checks.
     */
    public int getShardMask();

    public void setShardMask(int mask);
}
