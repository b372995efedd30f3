/*
 * Wraps an Android MediaExtractor as a pipeline node that pushes demuxed samples out through one
 * port per track. open() creates the extractor and builds a SourcePort with its format for each
 * track. After links set the consumers, doStart selects only linked tracks, optionally seeks, and
 * runs the read loop. The loop reads the current sample's time, hands the sample to its track's
 * port, and advances the extractor only when the consumer accepts it; a negative result stops the
 * loop. An optional SeekingTimeEditor can remap timestamps, drop samples or request seeks,
 * including at end of stream.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePushPort;
import com.taobao.taopai.mediafw.TypedConsumerPort;
import com.taobao.taopai.mediafw.TypedReader;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.android.media.DefaultDataLocator;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.android.media.MediaInterop;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.media.DataLocator;
import com.taobao.tixel.media.MediaPolicySupport;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class DefaultMediaExtractor extends AbstractHandlerNode {
    private static final String TAG = "DefaultMediaExtractor";

    /**
     * When the media policy flag is set here, open() parses codec color info for each video track.
     */
    private final int policyFlags;
    private final Tracker tracker;

    private MediaExtractor mediaExtractor;
    /**
     * One port per extractor track, indexed by track number; null until open() runs.
     */
    private SourcePort[] sourcePorts;

    /**
     * Optional; when null, samples pass through with their extractor timestamps.
     */
    private SeekingTimeEditor seekingTimeEditor;

    public DefaultMediaExtractor(MediaNodeHost host, Looper looper) {
        this(host, looper, 0, Trackers.TRACKER);
    }

    public DefaultMediaExtractor(MediaNodeHost host, Looper looper, int policyFlags, Tracker tracker) {
        super(host, looper);
        this.policyFlags = policyFlags;
        this.tracker = tracker;
    }

    /**
     * Output port for one track; during consumeSample the consumer pulls the staged sample back
     * through readSample on this same object.
     */
    private class SourcePort implements SimplePushPort, TypedReader {
        public SourcePort(int index) {
            this.index = index;
        }

        final int index;
        /**
         * flags and timestamp are staged by consumeSample just before the consumer is called, so
         * readSampleInto copies the current sample's values.
         */
        int flags;
        long timestamp;
        TypedConsumerPort<MediaSample<ByteBuffer>> consumer;
        MediaFormat format;

        @Override
        public int readSample(Object object) {
            return readSampleInto((MediaSample<ByteBuffer>) object);
        }

        public int readSampleInto(MediaSample<ByteBuffer> sample) {
            ByteBuffer buffer = sample.buffer;
            sample.timestamp = timestamp;
            // duration carries the same value as timestamp; DefaultMediaMuxer reads this field as
            // the decode timestamp.
            sample.duration = timestamp;
            sample.flags = flags;

            // Bytes are written from the buffer's current position and the limit is set to cover
            // exactly the sample, e.g. position 16 with 1000 bytes read gives limit 1016; on a
            // size of zero or less the limit is left unchanged.
            int offset = buffer.position();
            int size = mediaExtractor.readSampleData(buffer, offset);
            if (size > 0) {
                sample.buffer.limit(offset + size);
            }
            Log.debugFormat(TAG, "Node(%d, %s): readSample track=%d %d +%d pts=%d", host.getID(), host.getName(), index, offset, size, sample.timestamp);
            return size;
        }

        @Override
        public void requestSample() {
            // Posts this port's index to the node's loop so reading can resume.
            DefaultMediaExtractor.this.postLoopA(index);
        }
    }

    /**
     * Only linked ports receive end of stream.
     */
    private void notifyPortsEnded() {
        for (SourcePort port : sourcePorts) {
            if (port.consumer != null) {
                host.signalEndOfStream(port.index);
            }
        }
    }

    /**
     * The extractor's current track picks the port. The extractor is advanced only when the
     * consumer returns a non-negative value, so a refused sample stays current and is offered
     * again on the next pass.
     */
    private int consumeSample(long timestamp, int flags) {
        int trackIndex = mediaExtractor.getSampleTrackIndex();
        SourcePort port = sourcePorts[trackIndex];
        port.flags = flags;
        port.timestamp = timestamp;
        int rc;
        if (null != port.consumer) {
            rc = port.consumer.consumeSample(port);
        } else {
            Log.warnFormat(TAG, "sample track=%d ignored", trackIndex);
            rc = -1;
        }

        if (rc >= 0) {
            mediaExtractor.advance();
        }

        return rc;
    }

    /**
     * Returns true while the read loop should keep going. MediaExtractor reports a negative sample
     * time once no samples remain.
     */
    private boolean advanceSample() {
        long timestamp = mediaExtractor.getSampleTime();
        Log.debugFormat(TAG, "Node(%d, %s): sample timestamp=%d", host.getID(), host.getName(), timestamp);

        if (timestamp < 0) {
            // If the editor turned end of stream into a seek, handleEndOfStream returns false and
            // the loop continues.
            return !handleEndOfStream();
        }

        int flags = mediaExtractor.getSampleFlags();

        int rc;
        if (seekingTimeEditor != null) {
            // Editor result codes: 1 seeks, 2 drops the sample, 3 ends the stream, and any other
            // value passes the sample on with its composition time.
            switch (seekingTimeEditor.feedSample(timestamp, flags)) {
                default:
                    /** This sample should be passed into pipeline. */
                    rc = consumeSample(seekingTimeEditor.getCompositionTime(timestamp), flags);
                    break;
                case 1: {
                    // seek
                    long seekTime = seekingTimeEditor.getSeekTime();
                    // SEEK_TO_PREVIOUS_SYNC lands on a sync sample at or before seekTime, so
                    // earlier samples may reach the editor again.
                    mediaExtractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    rc = 0;
                }
                break;
                case 2:
                    // drop this sample
                    mediaExtractor.advance();
                    rc = 0;
                    break;
                case 3:
                    // end of stream
                    handleEndOfStream();
                    rc = -1;
                    break;
            }
        } else {
            rc = consumeSample(timestamp, flags);
        }

        if (rc < 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the stream really ended and linked ports were notified, and false when the
     * editor asked for a seek instead.
     */
    private boolean handleEndOfStream() {
        boolean eos;
        if (null != seekingTimeEditor) {
            // Each linked port overwrites the value, so the duration from the last linked port in
            // track order is used; with no linked port it stays Long.MIN_VALUE.
            long timestamp = Long.MIN_VALUE;
            for (SourcePort port : sourcePorts) {
                if (port.consumer != null) {
                    timestamp = MediaFormatSupport.getDuration(port.format, Long.MIN_VALUE);
                }
            }
            switch (seekingTimeEditor.feedEndOfStream(timestamp)) {
                case 1: {
                    // seek
                    long seekTime = seekingTimeEditor.getSeekTime();
                    mediaExtractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    eos = false;
                }
                break;
                default:
                    eos = true;
                    break;
            }
        } else {
            eos = true;
        }

        if (eos) {
            notifyPortsEnded();
        }

        return eos;
    }

    @Override
    protected int prepareRealize() throws Throwable {
        // Realizing fails with -1 until open() has succeeded.
        if (null == mediaExtractor) {
            return -1;
        }

        return 0;
    }

    @Override
    protected void doStart() throws Throwable {
        // Track selection depends on links being set before start; unlinked tracks are unselected
        // so the extractor does not yield their samples.
        for (SourcePort port : sourcePorts) {
            if (null == port.consumer) {
                mediaExtractor.unselectTrack(port.index);
            } else {
                mediaExtractor.selectTrack(port.index);
                Log.infoFormat(TAG, "Node(%d, %s): selectTrack %d", host.getID(), host.getName(), port.index);
            }
        }

        if (null != seekingTimeEditor) {
            // Positions the extractor at the editor's first seek time before any sample is read.
            mediaExtractor.seekTo(seekingTimeEditor.getSeekTime(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        onPreCommand(0);
    }

    @Override
    protected void onPreCommand(int arg) throws Throwable {
        // Runs until a consumer refuses a sample, the editor ends the stream, or the extractor
        // runs out.
        while (advanceSample()) {
            // do nothing
        }
    }

    @Override
    public void close() {
        if (null != mediaExtractor) {
            mediaExtractor.release();
            mediaExtractor = null;
        }
    }

    @Override
    protected void doStop() throws Throwable {
    }

    public SimplePushPort findSourcePort(int index) {
        // Returns null before open() or for an index past the track count; a negative index would
        // throw.
        if (null == sourcePorts || sourcePorts.length <= index) {
            return null;
        }
        return sourcePorts[index];
    }

    public MediaFormat getOutputFormat(int index) {
        // No bounds or null check, so open() must have run and index must be a valid track.
        return sourcePorts[index].format;
    }

    public void openPath(@NonNull String path) throws IOException {
        open(new DefaultDataLocator(path));
    }

    public void open(@NonNull DataLocator dataLocator) throws IOException {
        // Only DefaultDataLocator is accepted; any other type throws ClassCastException here.
        DefaultDataLocator sdl = (DefaultDataLocator) dataLocator;

        // Reopening releases the previous extractor, and the port array is rebuilt below, so links
        // set before this call are lost.
        if (null != mediaExtractor) {
            mediaExtractor.release();
            mediaExtractor = null;
        }

        MediaExtractor extractor = new MediaExtractor();
        // On failure the new extractor is released and the error rethrown, leaving mediaExtractor
        // null.
        try {
            MediaInterop.setExtractorSource(extractor, sdl);
        } catch (Throwable t) {
            extractor.release();
            throw t;
        }
        mediaExtractor = extractor;

        int trackCount = mediaExtractor.getTrackCount();
        sourcePorts = new SourcePort[trackCount];
        for (int i = 0; i < trackCount; ++i) {
            sourcePorts[i] = new SourcePort(i);
            sourcePorts[i].format = mediaExtractor.getTrackFormat(i);
            // Rotation from the source metadata is written into the track's format.
            MediaInterop.readRotationFromMetadata(sdl, sourcePorts[i].format);

            if (MediaPolicySupport.isMediaPolicyFlagSet(policyFlags)) {
                MediaFormat format = sourcePorts[i].format;
                String mime = MediaFormatSupport.getMimeType(format, "");
                if (MediaFormatSupport.isVideoMime(mime)) {
                    // Parse failures are reported to the tracker and do not abort open().
                    try {
                        MediaFormatSupport.parseCodecColorInfo(format);
                    } catch (Exception exception) {
                        tracker.reportThrowable(exception);
                    }
                }
            }
        }
    }

    @Override
    public void setSourcePortLink(int portNumber, ConsumerPort port) {
        // Must be called after open(); the port must produce MediaSample<ByteBuffer> or later use
        // fails the unchecked cast.
        sourcePorts[portNumber].consumer = (TypedConsumerPort<MediaSample<ByteBuffer>>) port;
    }

    @Override
    public ProducerPort getSourcePort(int index) {
        return findSourcePort(index);
    }

    @Override
    protected int handleCommandPair(int timeMilliseconds, int seekMode) {
        // e.g. 1500 ms becomes 1,500,000 µs; seekMode goes straight to MediaExtractor.seekTo.
        long micros = TimeUnit.MILLISECONDS.toMicros(timeMilliseconds);
        mediaExtractor.seekTo(micros, seekMode);
        return 0;
    }

    public void setSeekingTimeEditor(SeekingTimeEditor seekingTimeEditor) {
        this.seekingTimeEditor = seekingTimeEditor;
    }
}
