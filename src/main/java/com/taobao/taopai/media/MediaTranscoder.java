/*
 * Runs a native transcode from a source file to a destination file and reports the end through a
 * Handler message. The native object is created with a MessageQueue handle. handleMessage turns
 * MSG_FINISH into onFinish, which sets the finished flag and passes the error code from arg1 to
 * the client. start clears the flag only when the native start returns 0, and close or
 * finalization releases the native object.
 */
package com.taobao.taopai.media;

import android.os.Handler;
import android.os.Message;

import com.taobao.taopai.jni.MessageQueue;
import com.taobao.tixel.logging.Log;

import java.io.Closeable;
import java.io.File;

public class MediaTranscoder implements Handler.Callback, Closeable {
    private static final String TAG = "MediaTranscoder";

    public interface Client {
        void onFinish(MediaTranscoder job, int error);
    }

    private static final int MSG_FINISH = 0;

    /**
     * Native handle; 0 after close.
     */
    private /* native */ long nPtr;
    private final Client client;
    private boolean finished;

    private static native void nClose(long nPtr);

    private native long nInitialize(long queueHandle);

    private static native void nSetSourceURL(long nPtr, String url);

    private static native void nSetDestURL(long nPtr, String url);

    private static native int nStart(long nPtr);

    private static native void nStop(long nPtr);

    /**
     * client may be null, in which case only the flag changes.
     */
    private void onFinish(int error) {
        this.finished = true;
        if (null != client) {
            client.onFinish(this, error);
        }
    }

    public MediaTranscoder(MessageQueue queue, Client client) {
        this.client = client;
        this.nPtr = nInitialize(queue.getNativeHandle());
    }

    public void setSourceFile(File file) {
        nSetSourceURL(nPtr, file.getAbsolutePath());
    }

    public void setDestFile(File file) {
        nSetDestURL(nPtr, file.getAbsolutePath());
    }

    @Override
    public void close() {
        if (0L == nPtr) {
            return ;
        }

        nClose(nPtr);
        nPtr = 0L;
    }

    @Override
    protected void finalize() {
        close();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any exception from the client is logged instead of thrown. The message counts as handled
        // either way, including for unknown what values.
        try {
            switch (msg.what) {
                case MSG_FINISH:
                    onFinish(msg.arg1);
                    break;
            }
        } catch (Throwable t) {
            Log.e(TAG, "uncaught exception", t);
        }
        return true;
    }
    
    public boolean isFinished() {
        return finished;
    }
    
    public int start() {
        final int r = nStart(nPtr);
        if (0 == r) {
            this.finished = false;
        }
        return r;
    }
    
    public void stop() {
        nStop(nPtr);
    }
}
