/*
 * Wraps a native audio resampler: the constructor allocates it, configure sets input and output
 * channel layout, sample format and rate, and convert transforms sample buffers, with
 * getOutSampleCount for sizing output and getDelay for the delay in a given base. Each call checks
 * the pointer first and throws IllegalStateException after close; native results are returned
 * unchanged.
 */
package com.taobao.taopai.media.ff;

import java.io.Closeable;
import java.nio.ByteBuffer;

public final class ResampleContext implements Closeable {
    private static native long nInitialize();
    private static native void nDispose(long nPtr);

    private static native int nConfigure(long nPtr,
        long inChannelLayout, int inSampleFormat, int inSampleRate,
        long outChannelLayout, int outSampleFormat, int outSampleRate);

    private static native long nGetDelay(long nPtr, long base);
    private static native int nGetOutSampleCount(long nPtr, int inputSamples);
    private static native int nConvert(long nPtr, ByteBuffer buffer, int inSamples, ByteBuffer out, int outSamples);

    /* state */
    private long nPtr;

    public ResampleContext() {
        this.nPtr = nInitialize();
    }

    /**
     * Channel layouts are ffmpeg layout values, such as those from AVSupport.toChannelLayout,
     * where 2 channels give 3.
     */
    public int configure(long inChannelLayout, int inSampleFormat, int inSampleRate, long outChannelLayout, int outSampleFormat, int outSampleRate) {
        checkAlive();
        return nConfigure(nPtr, inChannelLayout, inSampleFormat, inSampleRate, outChannelLayout, outSampleFormat, outSampleRate);
    }

    /**
     * Both buffers go to native code as given, with counts in samples rather than bytes.
     */
    public int convert(ByteBuffer buffer, int inSamples, ByteBuffer out, int outSamples) {
        checkAlive();
        return nConvert(nPtr, buffer, inSamples, out, outSamples);
    }

    public int getOutSampleCount(int inputSamples) {
        checkAlive();
        return nGetOutSampleCount(nPtr, inputSamples);
    }

    /**
     * Frees the native resampler at most once, so finalize after an explicit close does nothing.
     */
    @Override
    public void close() {
        if (0L != nPtr) {
            nDispose(nPtr);
            nPtr = 0;
        }
    }

    @Override
    protected void finalize() {
        close();
    }

    public long getDelay(long base) {
        this.checkAlive();
        return nGetDelay(nPtr, base);
    }

    protected final void checkAlive() {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
    }
}
