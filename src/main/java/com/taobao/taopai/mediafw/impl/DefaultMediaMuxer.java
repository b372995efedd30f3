/*
 * Pipeline sink that writes samples pulled from upstream producers into a muxer created for the
 * given location. Inputs are registered with addTrack before start; doStart adds each input's
 * format to the muxer, records the returned muxer track id, posts an initial pull for the port,
 * and only then starts the muxer. Pulls happen in onPostCommand: in interleaved mode every open
 * port is drained fully, otherwise the port with the smallest last-written decode time is pulled
 * one sample at a time so tracks stay ordered. Once every port is marked ended, end of stream is
 * signalled to the host.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaFormat;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.taobao.taopai.media.MediaMuxer;
import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePullPort;
import com.taobao.taopai.mediafw.TypedProducerPort;
import com.taobao.taopai.mediafw.TypedWriter;
import com.taobao.taopai.tracking.MediaMuxerTracker;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.taopai.tracking.Trackers;
import com.taobao.tixel.android.media.DefaultDataLocator;
import com.taobao.tixel.android.media.MediaInterop;
import com.taobao.tixel.logging.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class DefaultMediaMuxer extends AbstractHandlerNode {
    private static final String TAG = "DefaultMediaMuxer";

    private final MediaMuxer muxer;

    /**
     * Chooses the draining strategy in onPostCommand.
     */
    private boolean interleaved;

    /**
     * One input per muxer track; the producer delivers samples by calling writeSample on it.
     */
    private class InPort implements SimplePullPort, TypedWriter {

        TypedProducerPort<MediaSample<ByteBuffer>> producer;
        MediaFormat format;
        /**
         * Muxer track id assigned in doStart; also the value posted when a sample becomes
         * available.
         */
        int id;

        /**
         * Decode time of the last written sample; starts at Long.MIN_VALUE so a port that has
         * written nothing is picked first by findEarliestPort.
         */
        long timestamp = Long.MIN_VALUE;

        /**
         * Set by onProcessInput when this input reaches end of stream.
         */
        boolean ended;

        @Override
        public int writeSample(Object object) {
            return writeTypedSample((MediaSample<ByteBuffer>) object);
        }

        public int writeTypedSample(MediaSample<ByteBuffer> mediaSample) {
            return writeSampleData(this, mediaSample);
        }

        @Override
        public void onSampleAvailable(ProducerPort port) {
            DefaultMediaMuxer.this.postLoopB(id);
        }

        public void doStart() {
            onSampleAvailable(producer);
        }
    }

    private final ArrayList<InPort> inPorts = new ArrayList<>();
    private MediaMuxerTracker muxerTracker;
    /**
     * -1 turns progress reporting off; otherwise the muxer track whose decode time is reported as
     * the rate.
     */
    private int reportTrackId = -1;

    public DefaultMediaMuxer(@NonNull MediaNodeHost host, @NonNull Looper looper, @NonNull String path) throws IOException {
        this(host, looper, path, Trackers.TRACKER, 0);
    }

    public DefaultMediaMuxer(@NonNull MediaNodeHost host, @NonNull Looper looper, @NonNull String path, @NonNull Tracker tracker, int via) throws IOException {
        this(host, looper, new DefaultDataLocator(path), tracker, via);
    }

    public DefaultMediaMuxer(MediaNodeHost host, Looper looper, DefaultDataLocator dataLocator) throws IOException {
        this(host, looper, dataLocator, Trackers.TRACKER, 0);
    }

    public DefaultMediaMuxer(MediaNodeHost host, Looper looper, DefaultDataLocator dataLocator, Tracker tracker, int via) throws IOException {
        super(host, looper);
        muxer = MediaInterop.createMuxer(dataLocator, tracker, via);
    }

    @Override
    public void close() throws IOException {
        muxer.close();
    }

    @Override
    protected void doStart() throws Throwable {
        if (null != muxerTracker) {
            muxerTracker.onStart();
        }

        for (InPort port : inPorts) {
            // Every track is added here, before muxer.start() at the end of this method.
            int trackId = muxer.addTrack(port.format);
            String mimeType = port.format.getString(MediaFormat.KEY_MIME);
            port.id = trackId;
            Log.infoFormat(TAG, "Node(%d, %s), addTrack: %d mime=%s", host.getID(), host.getName(), trackId, mimeType);
            port.doStart();
        }

        muxer.start();
    }

    @Override
    protected void doStop() throws Throwable {
        muxer.stop();
        if (null != muxerTracker) {
            muxerTracker.onStop();
        }
    }

    @Override
    protected void onPostCommand(int arg) throws Throwable {
        if (interleaved) {
            drainInPorts();
        } else {
            drainEarliestPort();
        }
    }

    /**
     * Counts samples written across all open ports; only a pass that writes nothing checks whether
     * every port has ended.
     */
    private void drainInPorts() {
        int numSamples = 0;
        for (InPort port : inPorts) {
            if (!port.ended) {
                TypedProducerPort<MediaSample<ByteBuffer>> producer = port.producer;
                // A non-negative result means a sample was written; a negative one means the
                // producer has nothing more for now.
                while (producer.produceSample(port) >= 0) {
                    ++numSamples;
                }
            }
        }

        if (numSamples == 0) {
            finishIfEnded();
        }
    }

    private boolean finishIfEnded() {
        for (InPort port : inPorts) {
            if (!port.ended) {
                return false;
            }
        }
        host.signalEndOfStream(-1);
        return true;
    }

    /**
     * Repeatedly pulls from the port that is furthest behind, e.g. video at 33,000 µs is pulled
     * before audio at 40,000 µs. It stops when that port's producer returns a negative value or
     * when every port has ended.
     */
    private void drainEarliestPort() {
        while (true) {
            InPort port = findEarliestPort();
            if (null == port) {
                finishIfEnded();
                break;
            } else {
                if (port.producer.produceSample(port) < 0) {
                    break;
                }
            }
        }
    }

    private InPort findEarliestPort() {
        long earliestTimestamp = Long.MAX_VALUE;
        InPort earliestPort = null;
        for (InPort port : inPorts) {
            // Strict comparison means ties go to the earlier port in the list.
            if (!port.ended && port.timestamp < earliestTimestamp) {
                earliestTimestamp = port.timestamp;
                earliestPort = port;
            }
        }
        return earliestPort;
    }

    /**
     * Always returns 0: a write failure is logged and reported to the host with code 1025 instead
     * of being thrown back to the producer.
     */
    private int writeSampleData(InPort port, MediaSample<ByteBuffer> mediaSample) {
        if (muxerTracker != null) {
            muxerTracker.onWriteMediaSimple(port.format);
        }
        int id = port.id;
        ByteBuffer buffer = mediaSample.buffer;
        int offset = buffer.position();
        int length = buffer.remaining();
        int flags = mediaSample.flags;
        long ptsUsec = mediaSample.timestamp;
        // The sample's duration field carries its decode timestamp.
        long dtsUsec = mediaSample.duration;

        // Updated before the write, so ordering advances even if the write fails.
        port.timestamp = dtsUsec;

        Log.debugFormat(TAG, "Node(%d, %s): writeSampleData+ %d pts=%d dts=%d size=%d", host.getID(), host.getName(), id, ptsUsec, dtsUsec, length);
        try {
            muxer.writeSample(id, buffer, offset, length, ptsUsec, dtsUsec, flags);
        } catch (Throwable throwable) {
            Log.errorWithThrowable(TAG, throwable, "Node(%d, %s): failed to write sample", host.getID(), host.getName());
            host.reportError(throwable, 1025);
        }
        Log.debugFormat(TAG, "Node(%d, %s): writeSampleData-", host.getID(), host.getName());

        if (reportTrackId == id) {
            // Rate is reported in seconds, e.g. a decode time of 2,500,000 µs gives 2.5.
            host.setRate((float) dtsUsec / 1000_000);
        }
        return 0;
    }

    public int addTrack(MediaFormat format) {
        // The returned value is the input's index in inPorts, which is also its sink port number;
        // the muxer track id is assigned separately in doStart.
        int trackId = inPorts.size();
        InPort inPort = new InPort();
        inPort.format = format;
        inPorts.add(inPort);
        return trackId;
    }

    public SimplePullPort findInPort(int index) {
        return inPorts.get(index);
    }

    public void setInterleaved(boolean interleaved) {
        this.interleaved = interleaved;
    }

    public void setMuxerTracker(MediaMuxerTracker muxerTracker) {
        this.muxerTracker = muxerTracker;
    }

    public void setReportTrackId(int reportTrackId) {
        this.reportTrackId = reportTrackId;
    }

    @Override
    protected void onProcessInput(int inPortIndex) {
        // Marks the input ended, then posts so the drain loop runs again and can signal end of
        // stream.
        inPorts.get(inPortIndex).ended = true;
        postLoopB(inPortIndex);
    }

    @Override
    public ConsumerPort getSinkPort(int index) {
        return findInPort(index);
    }

    @Override
    public void setSinkPortLink(int portNumber, ProducerPort port) {
        inPorts.get(portNumber).producer = (TypedProducerPort<MediaSample<ByteBuffer>>) port;
    }
}
