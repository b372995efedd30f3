/*
 * Wraps decoder output buffers as MediaSample objects and writes them to the writer port linked on
 * source port 0. Buffers that hold data are forwarded, optionally with their timestamps clamped
 * against ptsOffset. Empty buffers go straight back to the codec. The end-of-stream flag is
 * forwarded to the host after the buffer is handled. The consumer later returns each buffer
 * through releaseSample, using the sample id. In metadata-only mode samples carry timing and flags
 * but no buffer.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import com.taobao.taopai.media.MediaCodecContext;
import com.taobao.taopai.mediafw.ConsumerPort;
import com.taobao.taopai.mediafw.IndexedSampleSourcePort;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.taopai.mediafw.MediaSample;
import com.taobao.taopai.mediafw.ProducerPort;
import com.taobao.taopai.mediafw.TypedWriterPort;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.logging.Log;
import com.taobao.tixel.media.MediaPolicySupport;

import java.nio.ByteBuffer;

public class MediaCodecDecoder extends MediaCodecNode implements IndexedSampleSourcePort {

    private static final String TAG = "AMCDecoder";

    private final int mediaPolicy;

    private TypedWriterPort outputPort;

    private long ptsOffset;
    private long lastPts;

    public MediaCodecDecoder(MediaNodeHost host, Looper looper, MediaCodecContext context, boolean metadataOnly) {
        this(host, looper, context, metadataOnly, 0);
    }

    public MediaCodecDecoder(MediaNodeHost host, Looper looper, MediaCodecContext context, boolean metadataOnly, int policy) {
        // Config flags are fixed at 0 for decoders; the policy argument only affects adjustFormat.
        super(host, looper, context, metadataOnly, 0);
        this.ptsOffset = 0;
        // Long.MIN_VALUE makes ptsOffset + lastPts hugely negative, so the first sample is never
        // clamped.
        this.lastPts = Long.MIN_VALUE;
        this.mediaPolicy = policy;
    }

    public final IndexedSampleSourcePort findSourcePort(int id) {
        switch (id) {
            case 0:
                return this;
            default:
                return null;
        }
    }

    void setWriterPort(TypedWriterPort writerPort) {
        this.outputPort = writerPort;
    }

    public void setPtsOffset(long offset) {
        this.ptsOffset = offset;
    }

    @Override
    protected final void handleOutputBuffer(int index, MediaCodec.BufferInfo bufferInfo) {
        // A zero-size buffer has nothing to forward, so it is returned at once; a forwarded buffer
        // stays owned downstream until releaseSample.
        if (bufferInfo.size > 0) {
            emitSample(index, bufferInfo);
        }
        else {
            releaseOutputBuffer(index);
        }

        // Checked after emitting so the last sample is written before the host hears the stream
        // ended.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
            this.host.signalEndOfStream(0);
        }
    }

    private void emitSample(int index, MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer outputBuffer;
        // No buffer is fetched here, but the index still travels in sample.id so the consumer can
        // release it.
        if (isMetadataOnly()) {
            outputBuffer = null;
        }
        else {
            outputBuffer = getOutputBuffer(index);
            // getOutputBuffer has already reported the error, and no sample is written.
            if (null == outputBuffer) {
                return;
            }
            // Narrows the buffer to the valid bytes the codec reported for this output.
            outputBuffer.position(bufferInfo.offset);
            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
        }

        MediaSample<ByteBuffer> sample = new MediaSample<>();

        long mediaPts = bufferInfo.presentationTimeUs;
        // Keeps each timestamp at least ptsOffset after the previous one: with ptsOffset 1000 and
        // lastPts 5000, an incoming 5500 is below 6000 and becomes 6000.
        if (this.ptsOffset > 0 && mediaPts < this.ptsOffset + lastPts) {
            Log.warnFormat(TAG, "Node(%s): fixing pts %d < %d + %d", this.host.getLongName(),
                mediaPts, this.lastPts, this.ptsOffset);
            mediaPts = this.ptsOffset + lastPts;
        }
        lastPts = mediaPts;
        sample.timestamp = mediaPts;
        sample.flags = bufferInfo.flags;

        // The codec buffer index doubles as the sample id handed back in releaseSample.
        sample.id = index;
        sample.buffer = outputBuffer;

        // outputPort is non-null here because checkPortsConnected refuses to start without it.
        this.outputPort.writeSample(sample);
    }

    @Override
    public ProducerPort getSourcePort(int id) {
        return findSourcePort(id);
    }

    @Override
    public final void setSourcePortLink(int id, ConsumerPort port) {
        switch (id) {
            case 0:
                // The linked consumer must be a TypedWriterPort, or the cast throws.
                setWriterPort((TypedWriterPort) port);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    protected int checkPortsConnected() {
        if (this.outputPort == null) {
            Log.debugFormat(TAG,
                "Node(%d, %s): source port is not connected", this.host.getID(), this.host.getName());
            return -1;
        }
        return super.checkPortsConnected();
    }

    @Override
    public void releaseSample(int id, long timeStamp) {
        Log.verboseFormat(TAG,
            "Node(%d, %s): releaseSample %d", this.host.getID(), this.host.getName(), id);
        // Long.MAX_VALUE acts as a sentinel for a plain release; any other value is passed with
        // the id to the codec client.
        if (Long.MAX_VALUE == timeStamp) {
            releaseOutputBuffer(id);
        }
        else {
            releaseOutput(id, timeStamp);
        }
    }

    @Override
    protected MediaFormat adjustFormat(MediaFormat format) {
        // When the policy flag is set, colour info from the input format is copied onto the new
        // output format before it is stored.
        if (MediaPolicySupport.isMediaPolicyFlagSet(this.mediaPolicy)) {
            MediaFormatSupport.copyColorInfo(format, getInputFormat());
        }

        return format;
    }
}
