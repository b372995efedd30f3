/*
 * Serializes GL work onto one looper thread through a Handler, and pairs that thread with a driver
 * slot index and a graphics device. Tasks can be posted, run inline when already on the thread, or
 * submitted as futures. Messages carry a Handler.Callback in obj, which handleMessage dispatches
 * to. beginRender and endRender must be called on the looper thread, and they forward this queue's
 * index to the driver.
 */
package com.taobao.taopai.opengl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taobao.taopai.exception.CalledFromWrongThreadException;
import com.taobao.taopai.util.ThreadCompat;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class DefaultCommandQueue implements Handler.Callback {

    private static final String TAG = "DefaultCommandQueue";

    final Handler handler;

    final int index;

    final Driver driver;

    final GraphicsDevice device;

    public DefaultCommandQueue(int index, Looper looper, Driver driver, GraphicsDevice device) {
        this.driver = driver;
        this.index = index;
        this.device = device;
        this.handler = new Handler(looper, this);
    }

    private void checkThread() throws CalledFromWrongThreadException {
        if (!ThreadCompat.isCurrentThread(this.handler)) {
            throw new CalledFromWrongThreadException();
        }
    }

    public void post(Runnable task) {
        this.handler.post(task);
    }

    public void runOrPost(Runnable task) {
        // On the looper thread the task runs before this returns, ahead of any work already
        // queued.
        if (ThreadCompat.isCurrentThread(this.handler)) {
            task.run();
        } else {
            post(task);
        }
    }

    public FenceSync createFenceSync() {
        if (!device.getDescription().supportsFenceSync()) {
            throw new UnsupportedOperationException("fence sync not supported");
        }

        return new FenceSyncES3(this);
    }

    public GraphicsDevice getDevice() {
        return device;
    }

    public <T> FutureTask<T> submit(Callable<T> c) {
        FutureTask<T> task = new FutureTask<>(c);
        // The future completes only when the looper runs it, so get from another thread blocks
        // until then.
        this.handler.post(task);
        return task;
    }

    public void sendMessage(int what, int arg1, int arg2, Handler.Callback cb) {
        // The callback travels as the message object and is invoked by handleMessage below.
        this.handler.obtainMessage(what, arg1, arg2, cb).sendToTarget();
    }

    public void postMessage(int what, Handler.Callback cb) {
        this.handler.obtainMessage(what, cb).sendToTarget();
    }

    public void waitFence(FenceSync fence) {
        fence.await(this);
        // The fence is closed right after waiting, so each fence passed here is used once.
        fence.close();
    }

    public boolean beginRender(RenderOutput output) throws CalledFromWrongThreadException {
        checkThread();
        return driver.beginOutput(index, output);
    }

    public final boolean hasMessage(int what) {
        return this.handler.hasMessages(what);
    }

    public boolean endRender(RenderOutput output) throws CalledFromWrongThreadException {
        checkThread();
        return driver.endOutput(index, output);
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.obj instanceof Handler.Callback) {
            return ((Handler.Callback)message.obj).handleMessage(message);
        } else {
            // Messages without a callback object are treated as handled and dropped.
            return true;
        }
    }
}
