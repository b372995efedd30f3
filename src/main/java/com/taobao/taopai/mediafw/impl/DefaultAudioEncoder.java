/*
 * Encodes audio through MediaCodec and adjusts output timestamps before they are written. When the
 * codec config arrives, the frame duration is derived from the output sample rate and 1024 samples
 * per frame. Each later output buffer's presentation time is then pushed forward so it is at least
 * one frame duration after the previous one, which keeps timestamps increasing.
 */
package com.taobao.taopai.mediafw.impl;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Looper;

import com.taobao.taopai.media.MediaCodecContext;
import com.taobao.taopai.mediafw.MediaNodeHost;
import com.taobao.tixel.logging.Log;

import java.nio.ByteBuffer;

public class DefaultAudioEncoder extends MediaCodecEncoder {

    private static final String TAG = "DefaultAudioEncoder";

    private int sampleRate;
    private int samplesPerFrame = 1024;
    private long frameDurationUs;

    private long timestampUs = Long.MIN_VALUE;

    public DefaultAudioEncoder(MediaNodeHost host, Looper looper, MediaCodecContext codecContext) {
        super(host, looper, codecContext, 0);
    }

    @Override
    protected
    void onCodecConfig(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        MediaFormat current = getOutputFormat();

        this.sampleRate = current.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        // Integer math, for example 1,000,000 × 1024 / 44100 gives 23219 µs.
        this.frameDurationUs = 1000000L * this.samplesPerFrame / this.sampleRate;
    }

    @Override
    protected
    void onBeforeWrite(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // eliminate the overlapping (jittering) time span
        if (this.timestampUs + this.frameDurationUs > info.presentationTimeUs) {
            Log.verboseFormat(TAG, "Node(%d, %s): fixing timestamp %d", this.host.getID(), this.host.getName(), info.presentationTimeUs);
            info.presentationTimeUs = this.timestampUs + this.frameDurationUs;
        }

        // Corrected values are recorded too, so later buffers are spaced from the adjusted time.
        this.timestampUs = info.presentationTimeUs;

    }
}
