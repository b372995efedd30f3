/*
 * Java handle for a native message queue whose pointer is created in the constructor and freed by
 * release. Given a Handler, the queue posts the native attach to that handler's thread and later
 * posts the native release there too. Without a Handler, nothing is attached and release runs
 * inline. execute and executeUntil run queued native work, and finalize logs a leak if release was
 * never called.
 */
package com.taobao.taopai.jni;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.taobao.taopai.exception.CalledFromWrongThreadException;
import com.taobao.tixel.logging.Log;

public class MessageQueue {
    private final static String TAG = "MessageQueue";

    private final Handler handler;

    private long nPtr;

    public MessageQueue() {
		this((Handler)null);
	}

    /**
     * The attach runs later on the handler's thread, not during construction. The queue is
     * therefore not bound yet when the constructor returns.
     */
    public MessageQueue(@Nullable Handler handler) {
        this.handler = handler;
        this.nPtr = nInitialize();
        if (null != this.handler) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    nAttachCurrentThread(nPtr);
                }
            });
        }
    }

    private static native boolean nAttachCurrentThread(long mQueue);

    private static native long nInitialize();

    private static native void nExecute(long mQueue);

    private static native void nExecuteUntil(long mQueue, long uptimeMillis);

    private static native void nRelease(long nPtr);

    public void checkCurrentThread() {
        if (!isCurrentThread()) {
            throw new CalledFromWrongThreadException();
        }
    }

    public void executeUntil(long deadline) {
        nExecuteUntil(nPtr, deadline);
    }

    /**
     * Without a handler, any thread may execute; with one, only the handler's looper thread may.
     */
    public void execute() throws CalledFromWrongThreadException {
        if (null != this.handler && !isCurrentThread()) {
            throw new CalledFromWrongThreadException();
        }
        nExecute(nPtr);
    }

    @Override
    protected void finalize() {
        if (0 != nPtr) {
            Log.e(TAG, "LEAK " + this);
        }
    }

    public long getNativeHandle() {
        return nPtr;
    }

    /**
     * Always false when there is no handler.
     */
    public boolean isCurrentThread() {
        return this.handler!=null && this.handler.getLooper() == Looper.myLooper();
    }

    public void release() {
        if (0 == nPtr) {
            return;
        }
        // With a handler, the native release is posted to the handler's thread to run later. The
        // captured copy keeps the pointer after nPtr is zeroed. Repeated calls return early.
        if (this.handler != null) {
            final long queuePtr = nPtr;
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    nRelease(queuePtr);
                }
            });
        } else {
            nRelease(nPtr);
        }
        nPtr = 0;
    }

}
