package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for libswresample behind com.taobao.taopai.media.ff.ResampleContext: interleaved
 * 16-bit or float PCM, mono or stereo, converted by linear interpolation. As with swr_convert,
 * the call is (out, out count, in, in count), buffers are read and written from their start, and
 * converted frames that do not fit stay buffered for the next call.
 */
@Implements(className = "com.taobao.taopai.media.ff.ResampleContext", isInAndroidSdk = false)
public class ShadowResampleContext {
    private static final int EINVAL = -22;
    private static final int SAMPLE_FMT_S16 = 1;
    private static final int SAMPLE_FMT_FLT = 3;

    static final class Resampler {
        int inChannels;
        int outChannels;
        int inFormat;
        int outFormat;
        double step;
        int outRate;
        boolean configured;
        float[] previous;
        double phase;
        float[] pending = new float[0];
        int pendingFrames;

        void append(float[] frame) {
            if ((pendingFrames + 1) * outChannels > pending.length) {
                float[] grown = new float[Math.max(64, pending.length * 2)];
                System.arraycopy(pending, 0, grown, 0, pendingFrames * outChannels);
                pending = grown;
            }
            System.arraycopy(frame, 0, pending, pendingFrames * outChannels, outChannels);
            pendingFrames++;
        }
    }

    private static int channelsOf(long layout) {
        return Long.bitCount(layout);
    }

    @Implementation
    protected static long nInitialize() {
        return MediaHandles.put(new Resampler());
    }

    @Implementation
    protected static void nDispose(long nPtr) {
        MediaHandles.remove(nPtr);
    }

    @Implementation
    protected static int nConfigure(long nPtr, long inChannelLayout, int inSampleFormat, int inSampleRate,
            long outChannelLayout, int outSampleFormat, int outSampleRate) {
        Resampler r = MediaHandles.get(nPtr);
        int inChannels = channelsOf(inChannelLayout);
        int outChannels = channelsOf(outChannelLayout);
        if (inChannels < 1 || inChannels > 2 || outChannels < 1 || outChannels > 2
                || inSampleRate <= 0 || outSampleRate <= 0
                || (inSampleFormat != SAMPLE_FMT_S16 && inSampleFormat != SAMPLE_FMT_FLT)
                || (outSampleFormat != SAMPLE_FMT_S16 && outSampleFormat != SAMPLE_FMT_FLT)) {
            return EINVAL;
        }
        r.inChannels = inChannels;
        r.outChannels = outChannels;
        r.inFormat = inSampleFormat;
        r.outFormat = outSampleFormat;
        r.step = (double) inSampleRate / outSampleRate;
        r.outRate = outSampleRate;
        r.previous = null;
        r.phase = 0;
        r.pendingFrames = 0;
        r.configured = true;
        return 0;
    }

    @Implementation
    protected static long nGetDelay(long nPtr, long base) {
        Resampler r = MediaHandles.get(nPtr);
        // Only the converted frames still waiting to be written are counted, measured at the
        // output rate; for example, 441 pending frames at 44100 Hz with base 1000 give 10.
        return r.configured ? r.pendingFrames * base / r.outRate : 0;
    }

    @Implementation
    protected static int nGetOutSampleCount(long nPtr, int inputSamples) {
        Resampler r = MediaHandles.get(nPtr);
        if (!r.configured) {
            return EINVAL;
        }
        int produced = 0;
        if (inputSamples > 0) {
            double last = inputSamples - 1;
            if (r.phase <= last) {
                // The count is exact. For example, step 0.5 (22050 to 44100 Hz), phase 0 and 4
                // input frames give floor(3 / 0.5) + 1 = 7.
                produced = (int) Math.floor((last - r.phase) / r.step) + 1;
            }
        }
        return r.pendingFrames + produced;
    }

    private static float[] readFrame(Resampler r, ByteBuffer in, int index) {
        float[] frame = new float[r.outChannels];
        float[] raw = new float[r.inChannels];
        for (int c = 0; c < r.inChannels; c++) {
            int sample = index * r.inChannels + c;
            raw[c] = (r.inFormat == SAMPLE_FMT_S16) ? in.getShort(sample * 2) / 32768f : in.getFloat(sample * 4);
        }
        // Stereo to mono averages the two channels, and mono to stereo copies the one channel into
        // both.
        for (int c = 0; c < r.outChannels; c++) {
            if (r.inChannels == r.outChannels) {
                frame[c] = raw[c];
            } else if (r.inChannels == 1) {
                frame[c] = raw[0];
            } else {
                frame[c] = (raw[0] + raw[1]) / 2;
            }
        }
        return frame;
    }

    @Implementation
    protected static int nConvert(long nPtr, ByteBuffer buffer, int inSamples, ByteBuffer out, int outSamples) {
        // named (buffer, inSamples, out, outSamples) on the Java side; called as swr_convert's
        // (out, out count, in, in count)
        Resampler r = MediaHandles.get(nPtr);
        if (!r.configured) {
            return EINVAL;
        }
        final ByteBuffer output = buffer;
        final int outCapacity = inSamples;
        final ByteBuffer input = out;
        final int inCount = outSamples;

        if (null != input && inCount > 0) {
            ByteBuffer in = input.duplicate().order(ByteOrder.nativeOrder());
            float[][] frames = new float[inCount][];
            for (int i = 0; i < inCount; i++) {
                frames[i] = readFrame(r, in, i);
            }
            while (r.phase <= inCount - 1) {
                int index = (int) Math.floor(r.phase);
                double frac = r.phase - index;
                float[] a = (index < 0) ? (null != r.previous ? r.previous : frames[0]) : frames[index];
                float[] b = frames[Math.min(index + 1, inCount - 1)];
                float[] mixed = new float[r.outChannels];
                for (int c = 0; c < r.outChannels; c++) {
                    mixed[c] = (float) (a[c] + (b[c] - a[c]) * frac);
                }
                r.append(mixed);
                r.phase += r.step;
            }
            // The phase carries into the next call and always ends above -1. For example, step 0.5
            // over 4 frames stops at 3.5, and 3.5 - 4 = -0.5, so the next call's first output lies
            // halfway between this chunk's last frame (kept in previous) and that call's first
            // frame.
            r.phase -= inCount;
            r.previous = frames[inCount - 1];
        }

        if (null == output || outCapacity <= 0) {
            return 0;
        }
        ByteBuffer o = output.duplicate().order(ByteOrder.nativeOrder());
        int written = Math.min(outCapacity, r.pendingFrames);
        for (int i = 0; i < written * r.outChannels; i++) {
            float v = Math.max(-1f, Math.min(1f, r.pending[i]));
            if (r.outFormat == SAMPLE_FMT_S16) {
                o.putShort(i * 2, (short) Math.round(v * 32767f));
            } else {
                o.putFloat(i * 4, v);
            }
        }
        System.arraycopy(r.pending, written * r.outChannels, r.pending, 0, (r.pendingFrames - written) * r.outChannels);
        r.pendingFrames -= written;
        return written;
    }
}
