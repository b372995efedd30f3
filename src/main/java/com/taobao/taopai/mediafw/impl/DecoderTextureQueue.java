/*
 * Feeds decoded video frames into a GL texture one at a time and exposes them to a downstream
 * consumer. Upstream samples arrive through writeSample, pass an optional TimeEditor filter and
 * are queued, waking the node when the queue was empty. queueToTexture, run from onExecute and
 * after each acquire, takes one sample and releases it to the sample source with a nanosecond
 * render time, so the decoder draws it into the SurfaceTexture. The frame-available callback marks
 * the frame ready and notifies the consumer. The consumer then calls acquireNextImage on the GL
 * thread, which latches the frame and queues the next sample. End of stream is reported once the
 * node has started, no sample is pending and the queue is empty.
 */
package com.taobao.taopai.mediafw.impl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.GuardedBy;
import android.view.Surface;

import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.IndexedSampleSourcePort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.SimplePullPort;
import com.taobao.taopai.mediafw.SurfaceTextureSourcePort;
import com.taobao.taopai.mediafw.TypedWriterPort;
import com.taobao.taopai.opengl.DefaultCommandQueue;
import com.taobao.taopai.util.ThreadCompat;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.concurrent.TimeUnit;

public class DecoderTextureQueue extends AbstractGraphicsNode implements SurfaceTexture.OnFrameAvailableListener, Handler.Callback, SurfaceTextureSourcePort, TypedWriterPort {

    private static final String TAG = "DecoderTextureQueue";

    private static final int FLAG_STARTED = 1;

    @GuardedBy("this")
    private final ArrayDeque<MediaSample<?>> queue;

    private SurfaceTexture surfaceTexture;
    private Surface inputSurface;
    private long startTimeUs;
    private SimplePullPort consumerPort;
    private IndexedSampleSourcePort sampleSource;
    private int status;
    private int textureId;
    /**
     * Set when the SurfaceTexture reports a new frame and cleared by acquireNextImage. It is false
     * until a released sample has actually been drawn.
     */
    private boolean frameAvailable;
    /**
     * currentSample is the sample whose frame is latched in the texture. pendingSample has been
     * released to the decoder but not yet acquired, and at most one is pending at a time.
     */
    private MediaSample<?> currentSample;
    private MediaSample<?> pendingSample;
    /**
     * Refilled on each acquire. The same array is returned by getTransformMatrix, so callers see
     * later updates in place.
     */
    private final float[] transformMatrix;
    private TimeEditor timeEditor;

    public DecoderTextureQueue(MediaNodeHost host, DefaultCommandQueue commandQueue) {
        super(host, commandQueue);

        this.transformMatrix = new float[16];
        this.queue = new ArrayDeque<>();
    }

    @Override
    protected void doRealize() {
        int[] textures = new int[1];
        // Realize runs on the GL thread, so the texture name comes from that thread's context and
        // is freed in doUnrealize.
        GLES20.glGenTextures(1, textures, 0);
        this.textureId = textures[0];
        this.surfaceTexture = new SurfaceTexture(this.textureId);
        // On API 21 and later, callbacks are delivered on the command queue's handler. Before that
        // they arrive on an arbitrary thread and are routed in onFrameAvailable.
        if (21 <= Build.VERSION.SDK_INT) {
            Handler handler = commandQueue.getHandler();
            this.surfaceTexture.setOnFrameAvailableListener(this, handler);
        } else {
            this.surfaceTexture.setOnFrameAvailableListener(this);
        }
        Surface surface = new Surface(this.surfaceTexture);
        // The surface is published on the host's thread, which is also where the port-linked
        // notification is sent.
        this.host.post(() -> attachSurface(surface));
    }

    final
    void onFrameReady() {
        signalFrameAvailable();
    }

    @Override
    protected void doUnrealize() {
        if (null != inputSurface) {
            inputSurface.release();
        }
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
    }

    public SurfaceTextureSourcePort findTexturePort(int id) {
        switch (id) {
            case 0:
                return this;
            default:
                return null;
        }
    }

    public TypedWriterPort findWriterPort(int id) {
        switch (id) {
            case 0:
                return this;
            default:
                return null;
        }
    }

    public void setSampleSource(IndexedSampleSourcePort producer) {
        this.sampleSource = producer;
    }

    public void setConsumerPort(SimplePullPort consumer) {
        this.consumerPort = consumer;
    }

    public void setTimeEditor(TimeEditor timeEditor) {
        this.timeEditor = timeEditor;
    }

    public boolean enqueueSample(MediaSample<ByteBuffer> sample) {
        long timestamp = sample.timestamp;

        if (null != this.timeEditor) {
            // A non-zero result, such as CodedSampleTrimmer's 3 past the trim end, drops the
            // packet. It still returns true so the writer keeps feeding.
            int result = this.timeEditor.feedSample(timestamp, sample.flags);

            if (result != 0) {
                // skip the packet
                this.sampleSource.releaseSample(sample.id, Long.MAX_VALUE);
                // accept more
                return true;
            }

            // The edited composition time replaces the sample's timestamp, so later render times
            // and getTimestamp use it.
            timestamp = this.timeEditor.getCompositionTime(timestamp);
            sample.timestamp = timestamp;
        }

        boolean wakeUp;

        synchronized (this) {
            // Processing only needs scheduling when the queue was empty. Otherwise
            // acquireNextImage queues the next sample itself.
            wakeUp = queue.isEmpty();
            queue.addLast(sample);
        }

        Log.verboseFormat(TAG, "Node(%d, %s): queue frame %d wakeUp=%b",
            this.host.getID(),
            this.host.getName(),
            sample.timestamp,
            wakeUp);

        if (wakeUp) {
            scheduleProcess();
        }
        return true;
    }

    /**
     * This method must be called on the GL thread.
     */
    @Override
    public
    boolean acquireNextImage() {
        assertOnHandlerThread();

        // Checked first, so a drained, started node reports end of stream instead of a frame.
        if (this.checkEndOfStream()) {
            return false;
        }

        if (!frameAvailable) {
            Log.verboseFormat(TAG, "Node(%d, %s): next frame not ready", this.host.getID(), this.host.getName());
            return false;
        }

        // Only logged. Acquisition still proceeds with a null currentSample, in which case
        // getTimestamp returns Long.MAX_VALUE.
        if (null == this.pendingSample) {
            Log.errorFormat(TAG, "Node(%d, %s): BUG: no pending sample", this.host.getID(), this.host.getName());
        }

        // save the current sample
        currentSample = this.pendingSample;
        this.pendingSample = null;

        this.frameAvailable = false;

        try {
            // Any failure while latching is reported to the host, and the method still returns
            // true.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);

            long timestampNs = surfaceTexture.getTimestamp();
            if (null != this.currentSample) {
                // For example, timestamp 2,000,000 with start 500,000 expects 1,500,000 µs, or
                // 1,500,000,000 ns. A mismatch is only logged.
                long timestampExpectUs = this.currentSample.timestamp - this.startTimeUs;
                long timestampExpectNs = TimeUnit.MICROSECONDS.toNanos(timestampExpectUs);
                if (timestampExpectNs != timestampNs) {
                    Log.warnFormat(TAG, "Node(%d, %s): timestamp mismatch: %dus vs %dns", this.host.getID(), this.host.getName(), timestampExpectUs, timestampNs);
                }
            }
        } catch (Throwable e) {
            this.host.reportError(e, 513);
        }

        // queue the next sample
        queueToTexture();

        return true;
    }

    public void setStartTime(long pts) {
        this.startTimeUs = pts;
    }

    @Override
    public boolean writeSample(Object data) {
        return this.enqueueSample((MediaSample<ByteBuffer>) data);
    }

    public Surface getInputSurface() {
        return this.inputSurface;
    }

    private
    void queueToTexture() {
        MediaSample<?> sample;

        synchronized (this) {
            sample = this.queue.poll();
        }

        if (null == sample) {
            Log.verboseFormat(TAG, "Node(%d, %s): no next sample", this.host.getID(), this.host.getName());
            return;
        }

        Log.verboseFormat(TAG, "Host(%d, %s): queue sample to SurfaceTexture: pts=%d",
            this.host.getID(),
            this.host.getName(),
            sample.timestamp);

        // Recorded before release, so acquireNextImage can pair the upcoming frame with this
        // sample.
        this.pendingSample = sample;

        long timestamp = sample.timestamp;
        // The render time is rebased to the start time and converted to nanoseconds, the unit used
        // by the timestamp check in acquireNextImage.
        long timestampNs = TimeUnit.MICROSECONDS.toNanos(timestamp - this.startTimeUs);

        // queue sample to SurfaceTexture
        this.sampleSource.releaseSample(sample.id, timestampNs);
    }

    final
    void attachSurface(Surface surface) {
        this.setInputSurface(surface);
    }

    private void setInputSurface(Surface surface) {
        this.inputSurface = surface;
        this.host.notifyPortLinked(0);
    }

    private boolean checkEndOfStream() {
        // onProcessInput sets the started flag. Before that, an empty queue does not end the
        // stream.
        if (0 == (this.status & FLAG_STARTED)) {
            // not started, don't report
            return false;
        }

        if (null != this.pendingSample) {
            Log.verboseFormat(TAG, "Host(%d, %s): EOS check: sample pending", this.host.getID(), this.host.getName());
            return false;
        }

        synchronized (this) {
            if (!this.queue.isEmpty()) {
                Log.verboseFormat(TAG, "Host(%d, %s): EOS check: queue not empty", this.host.getID(), this.host.getName());
                return false;
            }
        }

        // Nothing here prevents repeat calls, so each later check on an empty node signals end of
        // stream again.
        this.host.signalEndOfStream(0);
        return true;
    }

    private
    void signalFrameAvailable() {
        this.frameAvailable = true;
        // This runs on the handler thread on every API path, so the consumer is always notified
        // from that thread.
        this.consumerPort.onSampleAvailable(this);
    }

    @Override
    protected
    void doStart() {
        // kick off the sample queueing
        scheduleProcess();
    }

    @Override
    protected
    void doStop() {
    }

    @Override
    protected
    void onProcessInput(int port) {
        // Marks the node started, so EOS checks in acquireNextImage and here take effect from now
        // on.
        this.status |= FLAG_STARTED;
        // check if we have reached end of stream
        this.checkEndOfStream();
    }

    @Override
    protected
    int prepareStart() {
        if (null == this.sampleSource || null == this.consumerPort) {
            Log.warnFormat(TAG, "Node(%d, %s): source or sink not connected", this.host.getID(), this.host.getName());
            return -1;
        }
        return 0;
    }

    @Override
    protected
    void onExecute(int what, int arg1, Object obj) {
        // Repeated wake-ups never release a second sample while one is still pending.
        if (null == this.pendingSample) {
            queueToTexture();
        }
    }

    @Override
    public ProducerPort getSourcePort(int port) {
        return this.findTexturePort(port);
    }

    @Override
    public ConsumerPort getSinkPort(int port) {
        return this.findWriterPort(port);
    }

    @Override
    public void setSinkPortLink(int port, ProducerPort producer) {
        if (0 == port) {
            setSampleSource((IndexedSampleSourcePort) producer);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setSourcePortLink(int port, ConsumerPort consumer) {
        if (0 == port) {
            setConsumerPort((SimplePullPort) consumer);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public
    void onFrameAvailable(SurfaceTexture surfaceTexture) {
        Log.verboseFormat(TAG, "Node(%d, %s): onFrameAvailable", this.host.getID(), this.host.getName());
        // The listener was registered with the handler on these versions, so the callback is
        // already on the right thread.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            signalFrameAvailable();
        } else {
            Handler handler = this.commandQueue.getHandler();

            // signal directly when already on the handler's thread, otherwise post to it
            if (ThreadCompat.isCurrentThread(handler)) {
                signalFrameAvailable();
            } else {
                handler.post(() -> onFrameReady());
            }
        }
    }

    @Override
    public float[] getTransformMatrix() {
        assertOnHandlerThread();
        return transformMatrix;
    }

    @Override
    public int getTexture() {
        assertOnHandlerThread();
        return textureId;
    }

    @Override
    public long getTimestamp() {
        assertOnHandlerThread();
        if (null == currentSample) {
            // Before the first acquire, Long.MAX_VALUE is returned. The returned value is not
            // rebased by the start time.
            return Long.MAX_VALUE;
        } else {
            return currentSample.timestamp;
        }
    }

}
