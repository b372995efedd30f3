package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stands in for the native joiner of libtaopai-jni (com.taobao.taopai.media.NativeMediaJoiner):
 * each appended segment goes on where the one before ended (MediaContainer's joined layout) and
 * holds the samples of its file from startTime on, for outPoint - inPoint (the segment's place on
 * the output's timeline).
 */
@Implements(className = "com.taobao.taopai.media.NativeMediaJoiner", isInAndroidSdk = false)
public class ShadowNativeMediaJoiner {
    private static final int ENOENT = -2;
    private static final int EIO = -5;

    @Implementation
    protected static long nInitialize(String path) {
        try {
            return MediaHandles.put(new FileOutputStream(path));
        } catch (IOException e) {
            return 0L;
        }
    }

    @Implementation
    protected static void nClose(long nPtr) {
        OutputStream out = MediaHandles.remove(nPtr);
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }

    @Implementation
    protected static int nConfigure(long nPtr, String path) {
        return new File(path).isFile() ? 0 : ENOENT;
    }

    @Implementation
    protected static int nAppend(long nPtr, String path, long inPoint, long outPoint, long startTime) {
        OutputStream out = MediaHandles.get(nPtr);
        if (!new File(path).isFile()) {
            return ENOENT;
        }
        try (InputStream in = new FileInputStream(path)) {
            MediaContainer source = MediaContainer.read(in);
            DataOutputStream data = new DataOutputStream(out);
            MediaContainer.writeHeader(data, source.tracks);
            // Samples are written relative to startTime, starting at 0, and inPoint and outPoint
            // count only through their difference. For example, startTime 2 s, inPoint 1 s and
            // outPoint 4 s keep the samples from 2 s up to but not including 5 s, and write them
            // at 0 to 3 s.
            long end = startTime + outPoint - inPoint;
            for (MediaContainer.Sample sample : source.samples) {
                if (sample.timeUs >= startTime && sample.timeUs < end) {
                    MediaContainer.writeSample(data, sample.track, sample.flags, sample.timeUs - startTime,
                            Arrays.copyOfRange(source.data, sample.offset, sample.offset + sample.size));
                }
            }
            data.flush();
            return 0;
        } catch (IOException e) {
            return EIO;
        }
    }

    @Implementation
    protected static int nFinish(long nPtr) {
        OutputStream out = MediaHandles.get(nPtr);
        try {
            out.flush();
            return 0;
        } catch (IOException e) {
            return EIO;
        }
    }
}
