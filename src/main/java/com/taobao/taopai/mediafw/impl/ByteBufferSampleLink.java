/*
 * Buffers ByteBuffer media samples between an upstream writer and a downstream pull consumer.
 * Upstream calls writeSample, which scales each sample's times, drops samples outside the time
 * range and queues the rest under the object lock. Once started, the consumer is notified whenever
 * the queue goes from empty to non-empty, and on end of stream. The consumer then calls
 * produceSample, which dequeues one sample, shifts it by the start time, writes it to the consumer
 * and always releases it back to the upstream sink port. After end of stream is flagged and the
 * queue drains, produceSample reports end of stream to the host.
 */
package com.taobao.taopai.mediafw.impl;

import android.support.annotation.GuardedBy;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.IndexedSampleSourcePort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePullPort;
import com.taobao.taopai.mediafw.TypedProducerPort;
import com.taobao.taopai.mediafw.TypedWriter;
import com.taobao.taopai.mediafw.TypedWriterPort;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * A simple connector that transfers media samples to arbitrary media processor
 */
public
class ByteBufferSampleLink extends AbstractMediaNode implements TypedProducerPort<MediaSample<ByteBuffer>>, TypedWriterPort {

    private static final String TAG = "ByteBufferSampleLink";

    private static final int FLAG_STARTED = 1;
    private static final int FLAG_EOS = 2;

    /**
     * This is a soft limit. enqueue still adds the sample once the queue reaches it but returns
     * false, so the writer can back off. With a limit of 10, the tenth queued sample returns
     * false.
     */
    private final int maxQueueSize;

    @GuardedBy("this")
    final ArrayDeque<MediaSample> queue;

    private SimplePullPort consumerPort;
    private IndexedSampleSourcePort sinkPort;

    @GuardedBy("this")
    private int status;

    private long startTimeUs;

    /**
     * The default range accepts every timestamp except Long.MAX_VALUE, since the upper bound is
     * exclusive.
     */
    private long minTime = Long.MIN_VALUE;
    private long maxTime = Long.MAX_VALUE;

    public static final float NO_TIME_SCALE = 1f;
    private float timeScale = NO_TIME_SCALE;

    public ByteBufferSampleLink(MediaNodeHost host) {
        super(host);

        this.queue = new ArrayDeque<MediaSample>();
        this.maxQueueSize = 10;
    }

    public void setStartTime(long startTimeUs) {
        this.startTimeUs = startTimeUs;
    }

    public void setTimeRange(long minTime, long maxTime) {
        this.minTime = minTime;
        this.maxTime = maxTime;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    @Override
    public
    void setSinkPortLink(int id, ProducerPort peer) {
        if (0 == id) {
            this.sinkPort = (IndexedSampleSourcePort) peer;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public
    void setSourcePortLink(int id, ConsumerPort peer) {
        if (0 == id) {
            this.consumerPort = (SimplePullPort) peer;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @GuardedBy("this")
    private
    boolean isStarted() {
        return 0 < (this.status & FLAG_STARTED);
    }

    public
    TypedProducerPort<MediaSample<ByteBuffer>> findProducerPort(int id) {
        // Returns this for any id, unlike findWriterPort, which only accepts 0.
        return this;
    }

    public
    TypedWriterPort findWriterPort(int id) {
        switch (id) {
            case 0:
                return this;
            default:
                return null;
        }
    }

    public
    boolean enqueue(MediaSample<ByteBuffer> sample) {
        boolean wakeUp = false;

        // Scaling happens in place and before the range check, so the range is in scaled time. For
        // example, a scale of 2 turns 1,000,000 into 2,000,000. The compound assignment drops any
        // fractional part.
        if (NO_TIME_SCALE != this.timeScale) {
            sample.timestamp *= this.timeScale;
            sample.duration *= this.timeScale;
        }

        if (this.minTime <= sample.timestamp && sample.timestamp < this.maxTime) {
            boolean accept;

            synchronized (this) {
                // The consumer only needs a wake-up when the queue was empty after start. Earlier
                // samples already produced a notification, and samples queued before start are
                // announced by start() itself.
                if (isStarted() && this.queue.isEmpty()) {
                    wakeUp = true;
                }

                this.queue.addLast(sample);

                if (this.queue.size() < this.maxQueueSize) {
                    accept = true;
                } else {
                    accept = false;
                }
            }

            if (wakeUp) {
                // The consumer is notified outside the lock, so its callback cannot deadlock
                // against enqueue.
                this.consumerPort.onSampleAvailable(this);
            }

            return accept;
        } else {
            // Out-of-range samples are released straight back to the source and counted as not
            // accepted.
            this.sinkPort.releaseSample(sample.id, Long.MAX_VALUE);

            return false;
        }
    }

    @Override
    protected
    void onSinkPortLinkEos(int portId) {
        Log.verboseFormat(TAG, "Node(%d, %s): SinkPortLink %d EOS", this.host.getID(), this.host.getName(), portId);

        synchronized (this) {
            this.status |= FLAG_EOS;
        }

        // The consumer is notified even with an empty queue, so its next pull sees the flag and
        // ends the stream.
        if (null != this.consumerPort) {
            this.consumerPort.onSampleAvailable(this);
        }
    }

    @Override
    public
    int start() {
        // Starting without a consumer fails with -1 and leaves the started flag unset.
        if (null == this.consumerPort) {
            Log.debugFormat(TAG, "Node(%d, %s): source port is not connected", this.host.getID(), this.host.getName());
            return -1;
        }

        synchronized (this) {
            this.status |= FLAG_STARTED;
        }

        // This initial notification covers samples that were queued before start.
        this.consumerPort.onSampleAvailable(this);

        return 0;
    }

    @Override
    public
    int stop() {
        // Stopping does nothing, so the started flag stays set.
        return 0;
    }

    @Override
    public
    int produceSample(TypedWriter<MediaSample<ByteBuffer>> sink) {
        MediaSample sample;

        synchronized (this) {
            sample = this.queue.pollFirst();

            if (null == sample) {
                if (0 == (this.status & FLAG_EOS)) {
                    // not end of stream
                    Log.verboseFormat(TAG, "Node(%d, %s): queue empty", this.host.getID(), this.host.getName());
                    // An empty queue without end of stream returns -11. The consumer's pull loop
                    // stops, and the next enqueue wakes it again.
                    return -11;
                }
                // end of stream
            }
        }

        if (null == sample) {
            // Only reached when the queue is empty and end of stream is flagged. Every further
            // pull signals end of stream again.
            this.host.signalEndOfStream(0);
            return -541478725;
        }

        // Times are rebased to the start time. For example, a timestamp of 5,000,000 with a start
        // time of 2,000,000 becomes 3,000,000.
        sample.timestamp -= this.startTimeUs;
        sample.duration -= this.startTimeUs;

        try {
            return sink.writeSample(sample);
        } finally {
            // The sample goes back to the source even if the writer throws, so upstream buffers
            // are never left held.
            this.sinkPort.releaseSample(sample.id, Long.MAX_VALUE);
        }
    }

    // TypedWriter

    @Override
    public boolean writeSample(Object data) {
        return this.enqueue((MediaSample<ByteBuffer>) data);
    }

    @Override
    public ConsumerPort getSinkPort(int port) {
        return findWriterPort(port);
    }

    @Override
    public ProducerPort getSourcePort(int port) {
        return findProducerPort(port);
    }

}
