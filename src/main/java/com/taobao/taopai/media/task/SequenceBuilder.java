/*
 * Collects MediaSegment entries for a later join. A running offset lays out clips added through
 * addClip, addSegment or addPaths back to back, so each one's inPoint is the previous outPoint.
 * The result comes from a callable that must be set before toSingle is used.
 */
package com.taobao.taopai.media.task;

import com.taobao.taopai.media.MediaSegment;
import com.taobao.tixel.android.media.MediaMetadataSupport;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class SequenceBuilder
{
    private final ArrayList<MediaSegment> segments;

    /**
     * Running end of the laid-out timeline; addSegments does not advance it, and clear resets it
     * to zero.
     */
    private long offset;

    private Callable<String> resultCallable;

    public SequenceBuilder()
    {
        this.segments = new ArrayList<>();
    }

    public SequenceBuilder setResultCallable(Callable<String> callable)
    {
        this.resultCallable = callable;

        return this;
    }

    public SequenceBuilder addSegments(MediaSegment... items)
    {
        for (MediaSegment s : items) {
            segments.add(s);
        }

        return this;
    }

    public SequenceBuilder addPaths(String... paths)
        throws Exception
    {
        for (String e : paths) {
            long duration = MediaMetadataSupport.getDuration(e);

            // The duration read from the file is treated as milliseconds and converted to
            // microseconds, so 2500 becomes 2500000.
            this.addClip(e, TimeUnit.MILLISECONDS.toMicros(duration));
        }

        return this;
    }

    public MediaSegment[] getSegments()
    {
        // Returns a new array, so later additions do not change a result already handed out.
        return segments.toArray(new MediaSegment[0]);
    }

    public void clear()
    {
        segments.clear();
        offset = 0;
    }

    public void addSegment(String path, long startTime, long duration)
    {
        MediaSegment segment = new MediaSegment();
        segment.path = path;
        segment.startTime = startTime;
        segment.inPoint = offset;
        offset += duration;
        segment.outPoint = offset;
        segments.add(segment);
    }

    public Single<String> toSingle()
    {
        return Single.fromCallable(resultCallable);
    }

    public void addClip(String path, long duration)
    {
        MediaSegment segment = new MediaSegment();
        segment.path = path;
        segment.startTime = 0;
        segment.inPoint = offset;
        // For example, clips of 3000000 and 2000000 get the windows 0 to 3000000 and 3000000 to
        // 5000000.
        offset += duration;
        segment.outPoint = offset;
        segments.add(segment);
    }
}
