/*
 * Runs a set of command queues, each on its own HandlerThread, that share one driver, and
 * publishes a description once the driver has initialized. The constructor posts initialization to
 * queue 0. On every other queue it posts a task that blocks on that initializer before binding the
 * queue through the driver, so no other queue binds before queue 0 finishes. Readers block on this
 * instance's monitor in awaitDescription until initialization sets the description or flags
 * failure. A reference count starting at one decides lifetime: the release that brings it to zero
 * posts a driver release to each queue and quits the threads.
 */
package com.taobao.taopai.opengl;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.taobao.retrovk.opengl.GraphicsDeviceDescription;
import com.taobao.tixel.api.function.Consumer;

import java.io.Closeable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A graphics device provides contextual resources for OpenGL graphics context.
 *
 * A GLDevice can consist of several context that can interact with each other. Each context runs
 * in its own thread.
 *
 */

public class GraphicsDevice implements Closeable {
    /**
     * Reads under the same lock that initialize writes under, so it returns null until queue 0 has
     * finished initialization.
     */
    public GraphicsDeviceDescription getDescription() {
        synchronized (this) {
            return description;
        }
    }

    /**
     * Blocks until queue 0 publishes the description. Each wait lasts at most timeoutInterval ms,
     * but the loop retries, so only an interrupt or a failed initialization ends it early and then
     * null is returned. A value of 0 waits without limit.
     */
    public GraphicsDeviceDescription awaitDescription(int timeoutInterval) {
        synchronized (this) {
            while (null == description && !initializationFailed) {
                try {
                    wait(timeoutInterval);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return description;
        }
    }

    /**
     * Written on queue 0's thread and read from other threads, guarded by this instance's monitor.
     */
    private GraphicsDeviceDescription description;

    /**
     * Set when initialization throws, so waiters in awaitDescription stop looping instead of
     * waiting for a description that will never arrive.
     */
    private boolean initializationFailed;

    /**
     * threads and queues are parallel arrays: queue i runs on the looper of thread i.
     */
    private final HandlerThread[] threads;
    /** Device global queues */
    private final DefaultCommandQueue[] queues;
    private final Driver driver;

    /**
     * Invoked at most once, on queue 0's thread, and then cleared.
     */
    private Consumer<GraphicsDevice> readyCallback;
    /**
     * Starts at 1 for the creator's reference; zero or below means the device has been shut down.
     */
    private final AtomicInteger refCount = new AtomicInteger(1);

    public boolean isReleased() {
        return 0 >= refCount.get();
    }


    GraphicsDevice(Driver driver, Object config, @Nullable Consumer<GraphicsDevice> readyCallback) {
        this.driver = driver;
        this.readyCallback = readyCallback;

        // The driver's capacity fixes the number of queues; each thread is named with the driver
        // name followed by its index.
        int queueCount = driver.getCapacity();
        threads = new HandlerThread[queueCount];
        queues = new DefaultCommandQueue[queueCount];
        String name = driver.getName();
        for (int queueIdx = 0; queueIdx < threads.length; ++queueIdx) {
            threads[queueIdx] = new HandlerThread(name + queueIdx);
            threads[queueIdx].start();
        }

        // HandlerThread.getLooper waits until its thread has prepared a looper, which is why every
        // thread is started in the loop before this one.
        for (int queueIdx = 0; queueIdx < queues.length; ++queueIdx) {
            final Looper looper = threads[queueIdx].getLooper();
            queues[queueIdx] = new DefaultCommandQueue(queueIdx, looper, this.driver, this);
        }

        // initialize returns null, so the result the other queues wait for carries no data; only
        // completion or failure matters.
        final FutureTask<Object> initializer = new FutureTask(() -> initializeAsync(config));
        queues[0].post(initializer);

        /* subscribe to initialization */
        for (int queueIdx = 1; queueIdx < queues.length; queueIdx++) {
            DefaultCommandQueue queue = queues[queueIdx];
            queue.post(new FutureTask<Void>(() -> bindQueueAsync(queue, initializer)));
        }

    }

    public int getQueueCount() {
        return queues.length;
    }

    public DefaultCommandQueue getQueue(int position) {
        return queues[position];
    }

    /**
     * Runs on the queue's own thread; driver.execute receives the queue's index and the
     * initializer's result.
     */
    private Void bindQueueWhenReady(DefaultCommandQueue queue, FutureTask<Object> initializer) throws Exception {
        Object state = initializer.get();
        driver.execute(queue.index, state);
        return null;
    }

    final Void bindQueueAsync(DefaultCommandQueue queue, FutureTask<Object> initializer) throws Exception {
        return bindQueueWhenReady(queue, initializer);
    }

    /**
     * Runs on the thread of the queue being released, posted there by shutdown.
     */
    private void releaseQueue(DefaultCommandQueue queue) {
        driver.release(queue.index);
    }

    final void releaseQueueAsync(DefaultCommandQueue queue) {
        releaseQueue(queue);
    }

    /**
     * release one reference
     * @throws IllegalStateException if the instance has been destroyed.
     */
    @Override
    public void close() {
        release();
    }

    /**
     * Decrements first. The call that reaches exactly zero shuts down; any later call goes
     * negative and throws, e.g. 1 → 0 shuts down, then another release gives -1 and throws.
     */
    public void release() throws IllegalStateException {
        int refs = refCount.decrementAndGet();
        if (0 == refs) {
            shutdown();
        } else if (0 > refs) {
            throw new IllegalStateException("unbalanced release: " + refs);
        }
    }

    /**
     * A result of 1 or less means the count was already 0 or negative; the increment is undone
     * before throwing so a dead device stays dead, e.g. 0 → 1 → back to 0.
     */
    public void acquire() throws IllegalStateException {
        int refs = refCount.incrementAndGet();
        if (1 >= refs) {
            refCount.decrementAndGet();
            throw new IllegalStateException("attempting to acquire a dead instance");
        }
    }

    /**
     * Each queue slot is cleared, so getQueue returns null afterwards. The release task is posted
     * before quitSafely, which still runs messages already due, so each driver release runs before
     * its thread exits.
     */
    private void shutdown() {
        for (int idx = 0; idx < queues.length; ++idx) {
            final DefaultCommandQueue queue = queues[idx];
            queues[idx] = null;
            queue.handler.post(() -> releaseQueueAsync(queue));
        }
        for (HandlerThread thread : threads) {
            thread.quitSafely();
        }
    }

    /**
     * @throws Exception when there is an error initializing the instance
     */
    final Object initializeAsync(Object state) throws Exception {
        // Runs on queue 0. On failure, waiters are woken with the failure flag set before the
        // exception is rethrown into the FutureTask, which hands it to every queue blocked in
        // get().
        try {
            return initialize(state);
        } catch (Exception e) {
            synchronized (this) {
                initializationFailed = true;
                notifyAll();
            }
            throw e;
        }
    }

    /**
     * driver.execute on queue 0 with the configuration state yields the major version used to fill
     * the description. The description is published and waiters woken before the ready callback
     * runs, so the callback can already read getDescription.
     */
    private Object initialize(Object state) throws Exception {
        int versionMajor = driver.execute(0, state);

        GraphicsDeviceDescription description = new GraphicsDeviceDescription();
        description.initialize(versionMajor);

        // initialization has been done, wake up all waiting for the description
        synchronized (this) {
            this.description = description;
            notifyAll();
        }

        if (null != readyCallback) {
            readyCallback.accept(this);
            readyCallback = null;
        }

        return null;
    }

    /**
     * Creates a SurfaceTexture on the given texture name with a default buffer of width by height.
     * From Lollipop the frame listener is delivered on the queue's handler; earlier versions lack
     * that overload, so the listener is set without a handler.
     */
    public SurfaceTexture createTexture(int texName, int width, int height, SurfaceTexture.OnFrameAvailableListener listener, DefaultCommandQueue queue) {
        final SurfaceTexture texture = new SurfaceTexture(texName);
        texture.setDefaultBufferSize(width, height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            texture.setOnFrameAvailableListener(listener, queue.handler);
        } else {
            texture.setOnFrameAvailableListener(listener);
        }
        return texture;
    }

    public Driver getDriver() {
        return driver;
    }

    @NonNull
    public RenderOutput createRenderOutput(Object destinationProfile) {
        return driver.createOutput(destinationProfile);
    }
}
