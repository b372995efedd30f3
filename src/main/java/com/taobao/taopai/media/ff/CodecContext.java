/*
 * Holds a native codec context behind a long pointer and exposes opening, time base setup and
 * reads of codec id, pixel format and extra data. The pointer is 0 once closed; each accessor
 * calls checkAlive first, so use after close throws IllegalStateException. close is idempotent and
 * finalize calls it as a fallback. The INDEX constants at the end select which native field nGetI
 * or nGetBuffer reads.
 */
package com.taobao.taopai.media.ff;

import android.media.Image;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CodecContext implements Closeable {
    /**
     * Option names and values as plain strings; none of them is read by this class itself.
     */
    public static final String OPT_G_FLAGS = "flags";

    public static final String OPT_I_PIXEL_FORMAT = "pixel_format";

    public static final String OPT_I_GOP_SIZE = "g";

    public static final String OPT_I_B_FRAMES = "bf";

    public static final String OPT_I_REFS = "refs";

    public static final String OPT_I_THREADS = "threads";

    public static final String OPT_I_TRELLIS = "trellis";

    public static final String OPT_I_RC_BUFFER_SIZE = "bufsize";

    public static final String OPT_I_RC_MAX_RATE = "maxrate";

    public static final String OPT_S_COLOR_RANGE = "color_range";

    public static final String OPT_S_COLOR_TRC = "color_trc";

    public static final String OPT_S_COLOR_PRIMARIES = "color_primaries";

    public static final String OPT_S_COLORSPACE = "colorspace";

    public static final String FLAG_GLOBAL_HEADER = "global_header";

    public static final String COLOR_RANGE_MPEG = "mpeg";

    public static final String COLORSPACE_BT709 = "bt709";

    public static final String COLORSPACE_BT470BG = "bt470bg";

    public static final String COLOR_PRIMARIES_BT709 = "bt709";

    public static final String COLOR_PRIMARIES_BT470BG = "bt470bg";

    public static final String COLOR_PRIMARIES_BT2020 = "bt2020";

    public static final String COLOR_RANGE_JPEG = "jpeg";

    public static final String OPT_S_VIDEO_SIZE = "video_size";

    public static final String OPT_R_TIME_BASE = "time_base";

    /* Native Code Bindings */

    protected long nPtr;

    private static native void nDispose(long nPtr);
    protected static native long nCreateEncoder(int id, int code, String name);
    protected static native int nGetI(long nPtr, int field);
    protected static native int nGetBuffer(long nPtr, int field, ByteBuffer buffer);
    protected static native int nEncodeImage(long nPtr, Image image, long packetPtr /* AVPacket* */);
    protected static native int nEncodeVideo(long nPtr, long packetPtr /* AVPacket* */);
    private static native int nOpen(long nPtr, long options /* AVDictionary** */);
    private static native void nSetTimeBase(long nPtr, int num, int den);

    public boolean isAllocated() {
        return (0L != nPtr);
    }

    /**
     * The native pointer of options is read directly, so a null options throws
     * NullPointerException; the native result code is returned unchanged.
     */
    public int open(Dictionary options) {
        checkAlive();
        return nOpen(nPtr, options.nPtr);
    }

    public void setTimeBase(int num, int den) {
        checkAlive();
        nSetTimeBase(nPtr, num, den);
    }

    public int getPixelFormat() {
        checkAlive();
        return nGetI(nPtr, INDEX_PIXEL_FORMAT);
    }

    public ByteBuffer getExtraData() {
        checkAlive();

        // A size of 0 returns null instead of an empty buffer, so callers must check for null.
        int size = nGetI(nPtr, INDEX_EXTRADATA_SIZE);

        if (size == 0) {
            return null;
        }

        // A direct buffer of exactly the reported size, e.g. 40 bytes of extra data gives a
        // 40-byte buffer, lets native code write into it in place.
        ByteBuffer buffer = ByteBuffer.allocateDirect(size);

        buffer.order(ByteOrder.nativeOrder());
        nGetBuffer(nPtr, INDEX_EXTRADATA, buffer);

        return buffer;
    }

    public int getCodecId() {
        checkAlive();
        return nGetI(nPtr, INDEX_CODEC_ID);
    }

    /**
     * Checks that resources have not been released
     */
    protected final void checkAlive() {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
    }

    /**
     * Frees the native context at most once; later calls, and the one from finalize, do nothing.
     */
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

    /* for native code */
    protected final static int INDEX_CODEC_ID = 0;
    /**
     * INDEX_PIXEL_FORMAT through INDEX_HEIGHT are field selectors for nGetI.
     */
    protected final static int INDEX_PIXEL_FORMAT = 1;

    protected final static int INDEX_EXTRADATA_SIZE = 2;
    protected final static int INDEX_WIDTH = 3;
    protected final static int INDEX_HEIGHT = 4;
    /**
     * Shares the value 0 with INDEX_CODEC_ID but is only passed to nGetBuffer here, whose
     * selectors are counted separately.
     */
    protected final static int INDEX_EXTRADATA = 0;
}
