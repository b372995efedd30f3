package com.outside.shadow;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stands in for ffmpeg's AVIOContext behind com.taobao.taopai.media.ff.IOContext: the native
 * handle is a RandomAccessFile on the path or on the open descriptor.
 */
@Implements(className = "com.taobao.taopai.media.ff.IOContext", isInAndroidSdk = false)
public class ShadowIOContext {

    /**
     * The file behind an IOContext handle, or null.
     */
    public static RandomAccessFile getFile(long handle) {
        return MediaHandles.get(handle);
    }

    private static long open(String path, boolean writable) {
        try {
            RandomAccessFile file = new RandomAccessFile(path, writable ? "rw" : "r");
            if (writable) {
                file.setLength(0);
            }
            return MediaHandles.put(file);
        } catch (IOException e) {
            return 0L;
        }
    }

    @Implementation
    protected static long nInitializePath(String url, boolean writable) {
        return open(url, writable);
    }

    @Implementation
    protected static long nInitializeFileDescriptor(int descriptor, boolean writable) {
        return open("/proc/self/fd/" + descriptor, writable);
    }

    @Implementation
    protected static void nClose(long nPtr) {
        RandomAccessFile file = MediaHandles.remove(nPtr);
        if (null != file) {
            try {
                file.close();
            } catch (IOException ignored) {
            }
        }
    }
}
