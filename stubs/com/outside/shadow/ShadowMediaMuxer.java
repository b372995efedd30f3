package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Stands in for the ffmpeg muxer of libtaopai-jni (com.taobao.taopai.media.MediaMuxer): tracks
 * are counted, and each sample's bytes are written to the IOContext's file in the order given.
 */
@Implements(className = "com.taobao.taopai.media.MediaMuxer", isInAndroidSdk = false)
public class ShadowMediaMuxer {
    private static final int EINVAL = -22;
    private static final int EIO = -5;

    static final class Muxer {
        final long ioContext;
        int trackCount;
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

    private static int addTrack(long nPtr) {
        Muxer muxer = MediaHandles.get(nPtr);
        return muxer.started ? EINVAL : muxer.trackCount++;
    }

    @Implementation
    protected static int nAddVideoTrack(long nPtr, int codecId, int width, int height, ByteBuffer extradata, int csd0, int csd1) {
        return addTrack(nPtr);
    }

    @Implementation
    protected static int nAddAudioTrack(long nPtr, int codecId, int sampleRate, int channelCount, ByteBuffer extradata, int csd0, int csd1, int csd2) {
        return addTrack(nPtr);
    }

    @Implementation
    protected static int nAddUncodedAudioTrack(long nPtr, int sampleRate, int channelCount, int channelLayout) {
        return addTrack(nPtr);
    }

    @Implementation
    protected static int nSetVideoDisplayMatrix(long nPtr, int trackIndex, int cropLeft, int cropTop, int cropRight, int cropBottom, int orientation) {
        Muxer muxer = MediaHandles.get(nPtr);
        return trackIndex < muxer.trackCount ? 0 : EINVAL;
    }

    @Implementation
    protected static int nStart(long nPtr) {
        Muxer muxer = MediaHandles.get(nPtr);
        if (0 == muxer.trackCount) {
            return EINVAL;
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
        if (!muxer.started || trackIndex < 0 || trackIndex >= muxer.trackCount) {
            return EINVAL;
        }
        RandomAccessFile file = ShadowIOContext.getFile(muxer.ioContext);
        byte[] bytes = new byte[size];
        ByteBuffer source = byteBuffer.duplicate();
        source.position(offset);
        source.get(bytes);
        try {
            file.write(bytes);
            return 0;
        } catch (IOException e) {
            return EIO;
        }
    }
}
