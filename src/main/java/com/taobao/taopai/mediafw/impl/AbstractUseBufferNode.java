/*
 * Source-port node that receives empty buffers from downstream, wraps them in MediaSample objects
 * and queues them until a subclass takes, fills and writes them. addSampleBuffer and recycleSample
 * feed a ready queue and a free pool of sample objects, and both are guarded by the node's
 * monitor. End of stream arrives from upstream as an input flag and is passed on once: to the
 * host, and also as an end-of-stream sample when the sink allocates its own buffers. If no ready
 * sample is available for that, a drain message posted when the next buffer arrives retries the
 * signal.
 */
package com.taobao.taopai.mediafw.impl;

import com.taobao.taopai.mediafw.AllocateBufferSinkPort;
import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.TypedWriterPort;
import com.taobao.taopai.mediafw.UseBufferSourcePort;
import com.taobao.tixel.logging.Log;

import java.util.ArrayDeque;

/**
 *
 * Common code for nodes consuming output buffers from downstream.
 */
public abstract class AbstractUseBufferNode<T> extends AbstractMediaNode
    implements UseBufferSourcePort<T>
{
    private static final String TAG = "UseBufferNode";

    private static final int FLAG_INPUT_EOS = 1 << 0;
    private static final int FLAG_OUTPUT_EOS = 1 << 1;

    private static final int MESSAGE_DRAIN = 1;

    /**
     * Bit set of FLAG_INPUT_EOS and FLAG_OUTPUT_EOS, read and written under the node's lock.
     */
    private int status;

    private TypedWriterPort<MediaSample<T>> sinkPort;

    /**
     * Pool of MediaSample objects reused by addSampleBuffer, which allocates a new one only when
     * the pool is empty; recycleSample refills it.
     */
    private final ArrayDeque<MediaSample<T>> freeSamples;
    private final ArrayDeque<MediaSample<T>> readySamples;

    public AbstractUseBufferNode(MediaNodeHost host) {
        super(host);

        freeSamples = new ArrayDeque<MediaSample<T>>();
        readySamples = new ArrayDeque<MediaSample<T>>();
    }

    /**
     * Implementations should override this method to start node stage processing.
     */
    protected void onSampleAvailable() {
    }

    /**
     * Must only be called after end-of-input has been reached.
     */
    protected void signalEos()
    {
        MediaSample<T> sample = null;

        synchronized (this) {
            // we've already signalled EOS
            if ((status & FLAG_OUTPUT_EOS) != 0) {
                Log.verboseFormat(TAG, "Host(%d, %s): EOS already signaled", host.getID(), host.getName());
                return;
            }

            // an allocating sink port needs a ready sample to carry the end-of-stream
            if (sinkPort instanceof AllocateBufferSinkPort) {
                sample = readySamples.poll();

                if (null == sample) {
                    Log.debugFormat(TAG, "Host(%d, %s): sample not available of EOS", host.getID(), host.getName());
                    return ;
                }
            }

            // The flag is checked and set in the same locked block, so only one caller goes on to
            // signal, even when a drain and a link EOS arrive together.
            status |= FLAG_OUTPUT_EOS;
        }

        // signal the stream has completed
        host.signalEndOfStream(0);

        if (null != sample) {
            ((AllocateBufferSinkPort) sinkPort).writeEndOfStream(sample);
        }
    }

    protected final MediaSample<T> takeReadySample()
    {
        synchronized (this) {
            return readySamples.poll();
        }
    }

    protected final void queueReadySample(MediaSample<T> sample)
    {
        synchronized (this) {
            readySamples.add(sample);
        }
    }

    final void setSinkPort(TypedWriterPort<MediaSample<T>> port)
    {
        this.sinkPort = port;
    }

    @Override
    public void addSampleBuffer(int id, T buffer)
    {
        boolean triggerFilter = false;

        synchronized (this) {
            MediaSample<T> sample = freeSamples.poll();

            if (null == sample) {
                sample = new MediaSample<T>();
            }

            sample.buffer = buffer;
            sample.id = id;

            if ((status & FLAG_INPUT_EOS) == 0) {
                // The subclass is notified only when the queue goes from empty to non-empty: a
                // first buffer triggers onSampleAvailable, but a second one queued before the
                // first is taken does not.
                triggerFilter = readySamples.isEmpty();
            } else {
                // EOS detected, drain data first
                host.sendNodeMessage(MESSAGE_DRAIN, 0);
            }

            readySamples.add(sample);
        }

        if (triggerFilter) {
            onSampleAvailable();
        }
    }

    protected final void writeSample(MediaSample<T> sample)
    {
        // Precondition: a sink port must be linked; realize returns -1 when none is.
        sinkPort.writeSample(sample);
    }

    public final UseBufferSourcePort<T> getSourcePortAt(int portIndex) {
        return portIndex == 0 ? this : null;
    }

    @Override
    public ProducerPort getSourcePort(int portIndex) {
        return getSourcePortAt(portIndex);
    }

    /**
     * Collect {@code EOS} signal from the producer side.
     */
    @Override
    final protected void onSinkPortLinkEos(int portIndex)
    {
        Log.debugFormat("UseBufferNode", "Node(%d, %s): SinkPortLink EOS", host.getID(), host.getName());

        synchronized (this) {
            status |= FLAG_INPUT_EOS;
        }

        // signalEos may return without signalling when the sink allocates buffers and none is
        // ready; the input flag then makes the next addSampleBuffer post a drain message.
        signalEos();
    }

    @Override
    public void onNodeMessage(int messageType, int portIndex) {
        switch(messageType) {
        case MESSAGE_DRAIN:
            signalEos();
            break;
        default:
            break;
        }
    }

    @Override
    public int realize()
        throws Throwable
    {
        if (null == sinkPort) {
            Log.warnFormat("UseBufferNode", "Node(%d, %s) realize: source port not connected", host.getID(), host.getName());
            return -1;
        }

        return super.realize();
    }

    @Override
    public void recycleSample(MediaSample<T> sample) {
        synchronized (this) {
            freeSamples.add(sample);
        }
    }

    @Override
    public final void setSourcePortLink(int portIndex, ConsumerPort downstream)
    {
        if (portIndex != 0) {
            throw new IndexOutOfBoundsException();
        }
        // Downstream is taken as a typed writer port without any check of its element type.
        setSinkPort((TypedWriterPort) downstream);
    }
}
