package com.outside.shadow;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the native message queue of libtaopai-jni (com.taobao.taopai.jni.MessageQueue):
 * other native stand-ins post their messages with {@link #post}, and execute runs them on the
 * calling thread.
 */
@Implements(className = "com.taobao.taopai.jni.MessageQueue", isInAndroidSdk = false)
public class ShadowMessageQueue {

    static final class Queue {
        final LinkedBlockingQueue<Runnable> messages = new LinkedBlockingQueue<>();
        volatile Thread thread;
    }

    /**
     * Queues a message for the queue with this native handle; false when it is released.
     */
    public static boolean post(long queueHandle, Runnable message) {
        Queue queue = MediaHandles.get(queueHandle);
        return null != queue && queue.messages.offer(message);
    }

    @Implementation
    protected static boolean nAttachCurrentThread(long mQueue) {
        Queue queue = MediaHandles.get(mQueue);
        if (null == queue) {
            return false;
        }
        queue.thread = Thread.currentThread();
        return true;
    }

    @Implementation
    protected static long nInitialize() {
        return MediaHandles.put(new Queue());
    }

    @Implementation
    protected static void nExecute(long mQueue) {
        Queue queue = MediaHandles.get(mQueue);
        Runnable message;
        while (null != queue && null != (message = queue.messages.poll())) {
            message.run();
        }
    }

    @Implementation
    protected static void nExecuteUntil(long mQueue, long uptimeMillis) {
        Queue queue = MediaHandles.get(mQueue);
        if (null == queue) {
            return;
        }
        // The deadline is on the uptime clock; the wait is measured in real time, since the test
        // clock may stand still.
        final long deadline = System.nanoTime()
            + TimeUnit.MILLISECONDS.toNanos(uptimeMillis - SystemClock.uptimeMillis());
        long wait;
        while ((wait = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime())) > 0) {
            Runnable message;
            try {
                message = queue.messages.poll(wait, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (null != message) {
                message.run();
            }
        }
        nExecute(mQueue);
    }

    @Implementation
    protected static void nRelease(long nPtr) {
        MediaHandles.remove(nPtr);
    }
}
