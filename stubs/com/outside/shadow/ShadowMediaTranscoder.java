package com.outside.shadow;

import android.os.Handler;
import android.os.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the ffmpeg transcoder of libtaopai-jni (com.taobao.taopai.media.MediaTranscoder):
 * start copies the source file's content to the destination and posts MSG_FINISH, with the error
 * code in arg1, to the job's message queue.
 */
@Implements(className = "com.taobao.taopai.media.MediaTranscoder", isInAndroidSdk = false)
public class ShadowMediaTranscoder {
    private static final int EINVAL = -22;
    private static final int EIO = -5;

    static final class Job {
        long queue;
        Handler.Callback owner;
        String source;
        String dest;
    }

    @RealObject
    private Object realObject;

    @Implementation
    protected long nInitialize(long queueHandle) {
        Job job = new Job();
        job.queue = queueHandle;
        job.owner = (Handler.Callback) realObject;
        return MediaHandles.put(job);
    }

    @Implementation
    protected static void nClose(long nPtr) {
        MediaHandles.remove(nPtr);
    }

    @Implementation
    protected static void nSetSourceURL(long nPtr, String url) {
        ((Job) MediaHandles.get(nPtr)).source = url;
    }

    @Implementation
    protected static void nSetDestURL(long nPtr, String url) {
        ((Job) MediaHandles.get(nPtr)).dest = url;
    }

    @Implementation
    protected static int nStart(long nPtr) {
        final Job job = MediaHandles.get(nPtr);
        if (null == job.source || null == job.dest) {
            return EINVAL;
        }
        int error = 0;
        try (InputStream in = new FileInputStream(job.source); OutputStream out = new FileOutputStream(job.dest)) {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            error = EIO;
        }
        final int result = error;
        // The finish message is handled only once the job's queue is executed, and nStart returns
        // 0 even when the copy failed, so EIO reaches the owner only as arg1.
        ShadowMessageQueue.post(job.queue, () -> job.owner.handleMessage(Message.obtain(null, 0, result, 0)));
        return 0;
    }

    @Implementation
    protected static void nStop(long nPtr) {
    }
}
