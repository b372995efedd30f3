/*
 * Keeps each muxer as a MediaHandles handle holding its IOContext and tracks; tracks are added
 * only before nStart, which writes the header through MediaContainer, and nWriteSampleData appends
 * samples only between nStart and nStop, returning EINVAL otherwise and EIO when writing fails.
 */
package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Stands in for the ffmpeg muxer of libtaopai-jni (com.taobao.taopai.media.MediaMuxer): the tracks
 * (codec, size or rate, orientation, codec data) head the IOContext's file, and each sample follows
 * with its track, flags and time, in the order given (the layout of MediaContainer, which the
 * demuxer stand-in reads back).
 */
@Implements(className = "com.taobao.taopai.media.MediaMuxer", isInAndroidSdk = false)
public class ShadowMediaMuxer {
    private static final int EINVAL = -22;
    private static final int EIO = -5;

    static final class Muxer {
        final long ioContext;
        final java.util.List<MediaContainer.Track> tracks = new java.util.ArrayList<>();
        boolean started;

        Muxer(long ioContext) {
            this.ioContext = ioContext;
        }
    }

    @Implementation
    protected static long nInitialize(long ioContextHandle, String options, String path, String formatOptions) {
        if (null == ShadowIOContext.getFile(ioContextHandle)) {
            return 0L;
        }
        return MediaHandles.put(new Muxer(ioContextHandle));
    }

    private static int addTrack(long nPtr, int kind, int codecId, int a, int b, ByteBuffer extradata, int csd0, int csd1) {
        Muxer muxer = MediaHandles.get(nPtr);
        if (muxer.started) {
            return EINVAL;
        }
        MediaContainer.Track track = new MediaContainer.Track();
        track.kind = kind;
        track.codecId = codecId;
        track.a = a;
        track.b = b;
        track.csd0 = bytes(extradata, 0, csd0);
        track.csd1 = bytes(extradata, csd0, csd1);
        muxer.tracks.add(track);
        return muxer.tracks.size() - 1;
    }

    private static byte[] bytes(ByteBuffer buffer, int offset, int size) {
        byte[] bytes = new byte[null == buffer ? 0 : size];
        if (null != buffer) {
            // the codec data are the buffer's first bytes (the caller's puts leave its position past them)
            ByteBuffer source = buffer.duplicate();
            source.clear();
            source.position(offset);
            source.get(bytes);
        }
        return bytes;
    }

    @Implementation
    protected static int nAddVideoTrack(long nPtr, int codecId, int width, int height, ByteBuffer extradata, int csd0, int csd1) {
        return addTrack(nPtr, MediaContainer.VIDEO, codecId, width, height, extradata, csd0, csd1);
    }

    @Implementation
    protected static int nAddAudioTrack(long nPtr, int codecId, int sampleRate, int channelCount, ByteBuffer extradata, int csd0, int csd1, int csd2) {
        return addTrack(nPtr, MediaContainer.AUDIO, codecId, sampleRate, channelCount, extradata, csd0, csd1);
    }

    @Implementation
    protected static int nAddUncodedAudioTrack(long nPtr, int sampleRate, int channelCount, int channelLayout) {
        return addTrack(nPtr, MediaContainer.UNCODED_AUDIO, 0, sampleRate, channelCount, null, 0, 0);
    }

    @Implementation
    protected static int nSetVideoDisplayMatrix(long nPtr, int trackIndex, int cropLeft, int cropTop, int cropRight, int cropBottom, int orientation) {
        Muxer muxer = MediaHandles.get(nPtr);
        if (trackIndex >= muxer.tracks.size()) {
            return EINVAL;
        }
        muxer.tracks.get(trackIndex).orientation = orientation;
        return 0;
    }

    @Implementation
    protected static int nStart(long nPtr) {
        Muxer muxer = MediaHandles.get(nPtr);
        if (muxer.tracks.isEmpty()) {
            return EINVAL;
        }
        try {
            MediaContainer.writeHeader(ShadowIOContext.getFile(muxer.ioContext), muxer.tracks);
        } catch (IOException e) {
            return EIO;
        }
        muxer.started = true;
        return 0;
    }

    @Implementation
    protected static int nStop(long nPtr) {
        Muxer muxer = MediaHandles.get(nPtr);
        if (!muxer.started) {
            return EINVAL;
        }
        muxer.started = false;
        return 0;
    }

    @Implementation
    protected static void nClose(long nPtr) {
        MediaHandles.remove(nPtr);
    }

    @Implementation
    protected static int nWriteSampleData(long nPtr, int trackIndex, ByteBuffer byteBuffer, int offset, int size, long presentationTimeUs, long decodeTimeUs, int flags) {
        Muxer muxer = MediaHandles.get(nPtr);
        if (!muxer.started || trackIndex < 0 || trackIndex >= muxer.tracks.size()) {
            return EINVAL;
        }
        RandomAccessFile file = ShadowIOContext.getFile(muxer.ioContext);
        byte[] bytes = new byte[size];
        ByteBuffer source = byteBuffer.duplicate();
        source.position(offset);
        source.get(bytes);
        try {
            MediaContainer.writeSample(file, trackIndex, flags, presentationTimeUs, bytes);
            return 0;
        } catch (IOException e) {
            return EIO;
        }
    }
}
