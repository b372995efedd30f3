/*
 * Base class for encoder nodes that forwards encoded output buffers as MediaSample objects to the
 * writer linked on source port 0. Timestamps are rebased so that the first non-config output is at
 * 0. Codec-config buffers are never forwarded. They go to the onCodecConfig hook and are released
 * at once. Subclasses can inspect data through onCodecConfig and onBeforeWrite. The downstream
 * consumer hands buffers back through releaseSample, which always releases them without a
 * timestamp.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaCodec;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.taobao.taopai.media.MediaCodecContext;
import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.IndexedSampleSourcePort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.TypedWriterPort;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;

public abstract class MediaCodecEncoder extends MediaCodecNode implements IndexedSampleSourcePort {

    private static final String TAG = "MediaCodecEncoder";

    /**
     * Long.MAX_VALUE marks that no non-config output has been seen yet.
     */
    private long firstPts;

    private TypedWriterPort outputPort;

    public MediaCodecEncoder(@NonNull MediaNodeHost host, @NonNull Looper looper, @NonNull MediaCodecContext context, int configFlags) {
        super(host, looper, context, false, configFlags);
        this.firstPts = Long.MAX_VALUE;
    }

    private void emitSample(int index, MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer outputBuffer = getOutputBuffer(index);
        if (null == outputBuffer) {
            return;
        }
        // The hook runs before position and limit are narrowed to the valid range below.
        onBeforeWrite(outputBuffer, bufferInfo);

        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
        outputBuffer.position(bufferInfo.offset);

        MediaSample<ByteBuffer> sample = new MediaSample<>();
        // The codec buffer index is the id the consumer passes back to releaseSample.
        sample.id = index;
        sample.buffer = outputBuffer;
        sample.flags = bufferInfo.flags;
        sample.timestamp = bufferInfo.presentationTimeUs;
        sample.duration = sample.timestamp;

        this.outputPort.writeSample(sample);
    }

    /**
     * Hook for codec-config data; the buffer is released right after it returns, so it must not be
     * kept.
     */
    protected void onCodecConfig(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {

    }

    protected void onBeforeWrite(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {

    }

    @Override
    protected void handleOutputBuffer(int index, MediaCodec.BufferInfo bufferInfo) {
        // Config buffers leave before timestamp rebasing, so they never set firstPts.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) > 0) {
            skipCodecConfig(index, bufferInfo);
            return;
        }

        // Rebases in place on bufferInfo: a first pts of 2000000 becomes 0, and a later 2033333
        // becomes 33333.
        if (Long.MAX_VALUE == firstPts) {
            firstPts = bufferInfo.presentationTimeUs;
            bufferInfo.presentationTimeUs = 0;
        }
        else {
            bufferInfo.presentationTimeUs -= firstPts;
        }

        Log.verboseFormat(TAG, "Node(%d, %s): output buffer size=%d pts=%d flag=%d",
                this.host.getID(), this.host.getName(), bufferInfo.size,
                bufferInfo.presentationTimeUs, bufferInfo.flags);
        if (bufferInfo.size > 0) {
            emitSample(index, bufferInfo);
        }
        else if (index >= 0) {
            releaseOutputBuffer(index);
        }

        // Checked after the buffer is handled, so a final sample is written before the host hears
        // of end of stream.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
            this.host.signalEndOfStream(0);
        }

        this.host.setRate(-1.0f);
    }

    private void skipCodecConfig(int outputBufferIndex, MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer outputBuffer = getOutputBuffer(outputBufferIndex);
        if (null != outputBuffer) {
            onCodecConfig(outputBuffer, bufferInfo);
        }
        // Released even when the buffer could not be fetched, so the codec gets the index back.
        releaseOutputBuffer(outputBufferIndex);
        Log.debugFormat(TAG, "Node(%d, %s): skipping codec config size=%d",
                this.host.getID(), this.host.getName(), bufferInfo.size);
    }

    @Override
    public ProducerPort getSourcePort(int id) {
        return findSourcePort(id);
    }

    public final IndexedSampleSourcePort findSourcePort(int id) {
        switch (id) {
            case 0:
                return this;
            default:
                return null;
        }
    }

    @Override
    public final void setSourcePortLink(int id, ConsumerPort port) {
        switch (id) {
            case 0:
                // The linked consumer must be a TypedWriterPort, or the cast throws.
                outputPort = (TypedWriterPort) port;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    protected int checkPortsConnected() {
        if (this.outputPort == null) {
            Log.infoFormat(TAG,
                "Node(%d, %s): source port not connected", this.host.getID(), this.host.getName());
            return -1;
        }
        return super.checkPortsConnected();
    }

    @Override
    public final void releaseSample(int id, long timeStamp) {
        Log.verboseFormat(TAG,
            "Node(%d, %s): releaseSample id=%d", this.host.getID(), this.host.getName(), id);
        // The timestamp is ignored; encoded buffers are only released.
        releaseOutputBuffer(id);
    }
}
