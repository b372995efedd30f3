/*
 * Writes encoded tracks or raw PCM tracks into a container through a native muxer that is given an
 * IOContext. The native handle nPtr is the shared state: the constructor sets it, close clears it,
 * and every public method other than close and the constructors throws IllegalStateException once
 * it is 0. addTrack maps an Android MediaFormat to a codec id plus concatenated codec-specific
 * data, then dispatches to one of three private track builders. Samples then go through
 * writeSample, either directly or from a MediaCodec BufferInfo via writeSampleData, and start and
 * stop wrap their native calls. Negative native results surface as PlatformIOException carrying
 * the code.
 */
package com.taobao.taopai.media;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.taopai.media.ff.AVSupport;
import com.taobao.taopai.media.ff.IOContext;
import com.taobao.taopai.tracking.Tracker;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.tixel.api.exception.PlatformIOException;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Native muxer writing through an {@link IOContext}.
 */
public class MediaMuxer implements Closeable {
    private final IOContext             ioContext;
    private final Tracker               tracker;
    private final int                   flags;
    /**
     * Native muxer handle; 0 means it was never created or is already closed.
     */
    private /* native */ long           nPtr;

    public MediaMuxer(@NonNull IOContext ioContext, @Nullable String formatName, @Nullable String options, @Nullable String formatOptions, @NonNull Tracker tracker, int flags) throws IOException {
        this.ioContext = ioContext;
        this.flags = flags;
        // The context handle comes from takeOwnership(this). When the native side returns 0, the
        // context is closed here before the IOException, so a failed constructor does not leave it
        // open.
        this.nPtr = nInitialize(ioContext.takeOwnership(this), formatName, options, formatOptions);
        if (0L == this.nPtr) {
            ioContext.close();
            throw new IOException("unable to create native muxer with AVIOContext: " + formatName + " " + options + " " + formatOptions);
        }
        this.tracker = tracker;
    }

    public MediaMuxer(String path, Tracker tracker, int flags) throws IOException {
        // Opens an IOContext on the path with the same tracker and flags. formatName and
        // formatOptions stay null, and the path goes in the options position.
        this(new IOContext(path, true, tracker, flags), null, path, null, tracker, flags);
    }

    private int addAudioTrack(int codecId, MediaFormat format, ByteBuffer extradata, int csd0, int csd1, int csd2) {
        // Both keys must be present in the format. The three csd sizes travel with extradata so
        // the native side can split it.
        final int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        final int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        return nAddAudioTrack(nPtr, codecId, sampleRate, channelCount, extradata, csd0, csd1, csd2);
    }

    private int addVideoTrack(int codecId, MediaFormat format, ByteBuffer extradata, int csd0, int csd1, int csd2) {
        final int width = MediaFormatSupport.getOrientedWidth(format);
        final int height = MediaFormatSupport.getOrientedHeight(format);
        final int r = nAddVideoTrack(nPtr, codecId, width, height, extradata, csd0, csd1);
        // The display matrix is set only on a successfully added track. Rotation and crop-left/top
        // default to 0, but crop-right and crop-bottom must both be positive, so a format rotated
        // 90 with no crop keys makes no matrix call.
        if (r >= 0) {
            final int rotation = MediaFormatSupport.getRotation(format, 0);
            final int cl = MediaFormatSupport.getCropLeft(format, 0);
            final int ct = MediaFormatSupport.getCropTop(format, 0);
            final int cr = MediaFormatSupport.getCropRight(format, 0);
            final int cb = MediaFormatSupport.getCropBottom(format, 0);
            if (cr > 0 && cb > 0) {
                nSetVideoDisplayMatrix(nPtr, r, cl, ct, cr, cb, rotation);
            }
        }
        return r;
    }

    private int addUncodedAudioTrack(MediaFormat format) {
        final int sampleRate = MediaFormatSupport.getSampleRate(format);
        final int channelCount = MediaFormatSupport.getChannelCount(format);
        // The default PCM encoding goes through AVSupport.mapChannelLayoutToIndex and is passed as
        // the native channel-layout argument.
        final int encoding = MediaFormatSupport.getDefaultPcmEncoding(format);
        return nAddUncodedAudioTrack(nPtr, sampleRate, channelCount, AVSupport.mapChannelLayoutToIndex(encoding));
    }

    private static native long nInitialize(long ioContextHandle, String options, String path, String formatOptions);

    private static native int nAddVideoTrack(long nPtr, int codecId, int width, int height, ByteBuffer extradata, int csd0, int csd1);

    private static native int nAddAudioTrack(long nPtr, int codecId, int sampleRate, int channelCount, ByteBuffer extradata, int csd0, int csd1, int csd2);

    private static native int nAddUncodedAudioTrack(long nPtr, int sampleRate, int channelCount, int channelLayout);

    private static native int nSetVideoDisplayMatrix(long nPtr, int trackIndex, int cropLeft, int cropTop, int cropRight, int cropBottom, int orientation);

    private static native int nStart(long nPtr);

    private static native int nStop(long nPtr);

    private static native void nClose(long nPtr);

    private static native int nWriteSampleData(long nPtr, int trackIndex, ByteBuffer byteBuffer, int offset, int size, long presentationTimeUs, long decodeTimeUs, int flags);

    /**
     * Shared guard used by addTrack; start, stop and writeSample repeat the same check inline.
     */
    private void checkOpen() {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
    }

    public void writeSample(int trackIndex, @NonNull ByteBuffer byteBuffer, int offset, int size, long presentationTimeUs, long decodeTimeUs, int flags) throws IOException, IllegalStateException {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
        // Negative native codes become PlatformIOException carrying the code; zero or positive
        // results are ignored.
        final int r = nWriteSampleData(nPtr, trackIndex, byteBuffer, offset, size, presentationTimeUs, decodeTimeUs, flags);
        if (r < 0) {
            throw new PlatformIOException("failed to write: " + r, r);
        }
    }

    public int addTrack(MediaFormat format) {
        checkOpen();

        final String mime = format.getString(MediaFormat.KEY_MIME);
        switch (mime) {
            // Raw PCM is handled before the csd lookups, so it needs no codec-specific data and
            // never reaches the codec-id switch.
            case "audio/raw":
                return addUncodedAudioTrack(format);
        }

        final ByteBuffer csd0 = format.getByteBuffer("csd-0"); // extradata
        // Each remaining() is read before copying; these sizes both size extradata and tell the
        // native side where each part begins.
        final int csd0Size = (null != csd0) ? csd0.remaining() : 0;
        final ByteBuffer csd1 = format.getByteBuffer("csd-1"); // extradata
        final int csd1Size = (null != csd1) ? csd1.remaining() : 0;
        final ByteBuffer csd2 = format.getByteBuffer("csd-2"); // extradata
        final int csd2Size = (null != csd2) ? csd2.remaining() : 0;

        final int codedId;           // encoding
        final boolean isVideo;
        // Each supported type checks for the csd buffers it needs and throws
        // IllegalArgumentException when one is absent. MP3 checks none, so its extradata may have
        // length 0.
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_AVC: // "video/avc"
                if (null == csd0 || null == csd1) {
                    throw new IllegalArgumentException("avc: missing csd-0 or csd-1");
                }
                codedId = 28; // AV_CODEC_ID_H264
                isVideo = true;
                break;

            case MediaFormat.MIMETYPE_VIDEO_HEVC: // "video/hevc"
                if (null == csd0) {
                    throw new IllegalArgumentException("hevc: missing csd-0");
                }
                codedId = 174; // AV_CODEC_ID_HEVC
                isVideo = true;
                break;

            case MediaFormat.MIMETYPE_AUDIO_AAC: // "audio/mp4a-latm"
                if (null == csd0) {
                    throw new IllegalArgumentException("aac: missing csd-0");
                }
                codedId = 86018; // AV_CODEC_ID_AAC
                isVideo = false;
                break;

            case MediaFormat.MIMETYPE_AUDIO_MPEG: // audio/mpeg
                codedId = 86017; // AV_CODEC_ID_MP3
                isVideo = false;
                break;

            default:
                throw new IllegalArgumentException("unsupported mime: " + mime);
        }

        // The direct buffer holds csd-0, csd-1 and csd-2 back to back. Example: AVC with a 25-byte
        // csd-0 and a 9-byte csd-1 gives 34 bytes, passed with sizes 25, 9 and 0.
        final ByteBuffer extradata = ByteBuffer.allocateDirect(csd0Size + csd1Size + csd2Size);
        if (null != csd0) {
            extradata.put(csd0);
        }
        if (null != csd1) {
            extradata.put(csd1);
        }
        if (null != csd2) {
            extradata.put(csd2);
        }

        if (isVideo) {
            return addVideoTrack(codedId, format, extradata, csd0Size, csd1Size, csd2Size);
        } else {
            return addAudioTrack(codedId, format, extradata, csd0Size, csd1Size, csd2Size);
        }
    }

    @Override
    public void close() {
        if (0L == nPtr) {
            return ;
        }

        // The IOContext is closed before the native muxer. Zeroing nPtr afterwards makes a
        // repeated close a no-op and makes later calls throw IllegalStateException.
        ioContext.close();

        nClose(nPtr);
        nPtr = 0L;

    }

    @Override
    protected void finalize() {
        // Without the persistent bit, garbage collection closes the muxer. With it, a still-open
        // muxer is only reported to the tracker and stays open.
        if (0 != (flags & 0x80000000)) {
            // persistent: only report a leak instead of closing
            if (0L != nPtr) {
                tracker.reportThrowable(new RuntimeException("LEAK " + this));
            }
        } else {
            close();
        }
    }

    public void start() throws IOException {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
        final int r = nStart(nPtr);
        if (r < 0) {
            throw new PlatformIOException("failed to start: " + r, r);
        }
    }

    public void stop() throws IOException {
        if (0L == nPtr) {
            throw new IllegalStateException();
        }
        final int r = nStop(nPtr);
        if (r < 0) {
            throw new PlatformIOException("failed to stop: " + r, r);
        }
    }

    public void writeSampleData(int streamIndex, @NonNull ByteBuffer byteBuffer, @NonNull BufferInfo bufferInfo) throws IOException {
        int flags = 0;

        // Only the key-frame flag carries over; other BufferInfo flags, such as codec-config or
        // end-of-stream, are dropped. BufferInfo has no decode time, so the presentation time is
        // passed as both timestamps.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0) {
            flags |= 1; // AV_PKT_FLAG_KEY
        }

        writeSample(streamIndex, byteBuffer, bufferInfo.offset, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.presentationTimeUs, flags);
    }
}
