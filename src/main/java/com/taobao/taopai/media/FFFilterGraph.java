/*
 * Wraps a native filter graph held through a handle that is allocated when the object is
 * constructed and released by close or finalization. Callers pass filter text to parse, call
 * configure, and then find source and sink nodes by name or count. With those node indices they
 * write audio into sources, read audio from sinks and query node properties. Every public method
 * checks the handle first and returns the native result unchanged.
 */
package com.taobao.taopai.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Closeable;
import java.nio.ByteBuffer;

public class FFFilterGraph implements Closeable
{
    /**
     * Property keys for the native node getters: key 4 is read only through the long getter, and
     * the other keys through the int getter.
     */
    private static final int PROPERTY_KIND_1 = 1;
    private static final int PROPERTY_KIND_2 = 2;
    private static final int PROPERTY_KIND_3 = 3;
    private static final int PROPERTY_KIND_4 = 4;
    private static final int PROPERTY_KIND_5 = 5;

    /**
     * Selects whether a native node call addresses the source list or the sink list, so the same
     * index can name different nodes under each type.
     */
    private static final int NODE_TYPE_SOURCE = 1;
    private static final int NODE_TYPE_SINK = 2;

    /**
     * Allocated by the field initializer at construction, so no separate open call exists; zero
     * marks the graph as closed.
     */
    private long nPtr = nInitialize();

    /**
     * Guards every native call so that a zeroed handle is never passed on after close, throwing
     * IllegalStateException instead.
     */
    private void ensureNotClosed()
    {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
    }

    private int getSinkIntProperty(int nodeIndex, int key)
    {
        ensureNotClosed();
        return nGetNodePropertyI(nPtr, NODE_TYPE_SINK, nodeIndex, key);
    }

    public int getSinkAttribute(int nodeIndex)
    {
        return getSinkIntProperty(nodeIndex, PROPERTY_KIND_1);
    }

    private int getSourceIntProperty(int nodeIndex, int key)
    {
        ensureNotClosed();
        return nGetNodePropertyI(nPtr, NODE_TYPE_SOURCE, nodeIndex, key);
    }

    public int getSourceAttribute1(int nodeIndex)
    {
        return getSourceIntProperty(nodeIndex, PROPERTY_KIND_1);
    }

    public int getSourceAttribute2(int nodeIndex)
    {
        return getSourceIntProperty(nodeIndex, PROPERTY_KIND_2);
    }

    public int getSourceAttribute3(int nodeIndex)
    {
        return getSourceIntProperty(nodeIndex, PROPERTY_KIND_3);
    }

    public int getSourceAttribute5(int nodeIndex)
    {
        return getSourceIntProperty(nodeIndex, PROPERTY_KIND_5);
    }

    private long getSourceLongProperty(int nodeIndex, int key)
    {
        ensureNotClosed();
        return nGetNodePropertyJ(nPtr, NODE_TYPE_SOURCE, nodeIndex, key);
    }

    public long getSourceLongAttribute(int nodeIndex)
    {
        return getSourceLongProperty(nodeIndex, PROPERTY_KIND_4);
    }

    @Override
    public void close()
    {
        // Zeroing the handle after nClose makes repeated close calls and the later finalize call
        // do nothing, and makes every other method throw.
        if (0L != nPtr) {
            nClose(nPtr);
            nPtr = 0L;
        }
    }

    @Override
    protected void finalize()
    {
        this.close();
    }

    private static native int nParse(long nPtr, String filterText);

    private static native int nConfigure(long nPtr);

    /**
     * Returns the native status as is; this class neither checks nor throws on it.
     */
    public int parse(String filterText)
    {
        ensureNotClosed();
        return nParse(nPtr, filterText);
    }

    public int configure()
    {
        ensureNotClosed();
        return nConfigure(nPtr);
    }

    public int setBufferSinkFrameSize(int nodeIndex, int frameSize)
    {
        ensureNotClosed();
        return nSetBufferSinkFrameSize(nPtr, nodeIndex, frameSize);
    }

    private static native int nReadAudio(long nPtr, int nodeIndex, ByteBuffer buffer, int position, int capacity);

    /**
     * Passes the buffer's position as the start offset and its remaining count as the capacity;
     * for position 16 and limit 1040 the native side gets 16 and 1024. The Java side does not move
     * the buffer position, so the caller must use the return value.
     */
    public int readAudio(int nodeIndex, @NonNull ByteBuffer buffer)
    {
        ensureNotClosed();
        return nReadAudio(nPtr, nodeIndex, buffer, buffer.position(), buffer.remaining());
    }

    private static native int nWriteAudio(long nPtr, int nodeIndex, ByteBuffer buffer, int position, int capacity, long timestamp);

    /**
     * Like readAudio, only the bytes from position to limit are offered, and the timestamp travels
     * with them unchanged.
     */
    public int writeAudio(int nodeIndex, ByteBuffer buffer, long timestamp)
    {
        ensureNotClosed();
        return nWriteAudio(nPtr, nodeIndex, buffer, buffer.position(), buffer.remaining(), timestamp);
    }

    private static native int nSetAudioBufferSink(long nPtr, int nodeIndex, int format, int sampleRate, long channelLayout, int frameSize);

    /**
     * Each array contributes only its first element, and null or empty arrays fall back to format
     * 0, sample rate -1, layout 0 and frame size 0. For example, sampleRates {44100, 48000} sends
     * 44100 and ignores 48000.
     */
    public int setAudioBufferSink(int nodeIndex, @Nullable int[] sampleFormats, @Nullable int[] sampleRates, @Nullable long[] channelLayouts, @Nullable int[] frameSizes)
    {
        ensureNotClosed();
        final int format =
            null != sampleFormats && sampleFormats.length > 0 ? sampleFormats[0] : 0;
        final int sampleRate =
            null != sampleRates && sampleRates.length > 0 ? sampleRates[0] : -1;
        final long channelLayout =
            null != channelLayouts && channelLayouts.length > 0 ? channelLayouts[0] : 0L;
        final int frameSize =
            null != frameSizes && frameSizes.length > 0 ? frameSizes[0] : 0;
        return nSetAudioBufferSink(nPtr, nodeIndex, format, sampleRate, channelLayout, frameSize);
    }

    private static native int nGetNodeCount(long nPtr, int nodeType);

    public int getSinkCount()
    {
        ensureNotClosed();
        return nGetNodeCount(nPtr, NODE_TYPE_SINK);
    }

    public int getSourceCount()
    {
        ensureNotClosed();
        return nGetNodeCount(nPtr, NODE_TYPE_SOURCE);
    }

    private static native int nFindNodeByName(long nPtr, int nodeType, String name);

    /**
     * The returned index is the nodeIndex that the other sink methods take.
     */
    public int findSinkByName(String name)
    {
        ensureNotClosed();
        return nFindNodeByName(nPtr, NODE_TYPE_SINK, name);
    }

    public int findSourceByName(String name)
    {
        ensureNotClosed();
        return nFindNodeByName(nPtr, NODE_TYPE_SOURCE, name);
    }

    private static native int nGetBufferSinkBufferSize(long nPtr, int nodeIndex);

    public int getBufferSinkBufferSize(int nodeIndex)
    {
        ensureNotClosed();
        return nGetBufferSinkBufferSize(nPtr, nodeIndex);
    }

    private static native long nGetBufferSinkTimestamp(long nPtr, int nodeIndex);

    public long getBufferSinkTimestamp(int nodeIndex)
    {
        ensureNotClosed();
        return nGetBufferSinkTimestamp(nPtr, nodeIndex);
    }

    private static native int nGetBufferSourceRequestCount(long nPtr, int nodeIndex);

    public int getBufferSourceRequestCount(int nodeIndex)
    {
        ensureNotClosed();
        return nGetBufferSourceRequestCount(nPtr, nodeIndex);
    }

    private static native int nWriteEndOfStream(long nPtr, int nodeIndex);

    /**
     * Signals the end of input on a source node index through the native call.
     */
    public int writeEndOfStream(int nodeIndex)
    {
        ensureNotClosed();
        return nWriteEndOfStream(nPtr, nodeIndex);
    }

    private static native long nInitialize();
    private static native void nClose(long nPtr);
    private static native int nGetNodePropertyI(long nPtr, int nodeType, int nodeIndex, int key);
    private static native long nGetNodePropertyJ(long nPtr, int nodeType, int nodeIndex, int key);
    private static native int nSetBufferSinkFrameSize(long nPtr, int nodeIndex, int frameSize);
}
