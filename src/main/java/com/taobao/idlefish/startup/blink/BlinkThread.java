/*
 * Runs startup jobs on dedicated worker threads and counts, across all workers together, the jobs
 * that are queued or running. Each constructor call queues the first job and starts the thread,
 * and addJob appends more to the same worker. Other code polls isIdle or blocks in waitUntilIdle,
 * which each finished job wakes. stopAfterQueuedJobs lets a worker finish what is already queued,
 * then run an optional last job and exit.
 */
package com.taobao.idlefish.startup.blink;

import android.app.Application;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single worker that drains its own job queue. runningJobs is static, so it counts jobs queued or
 * in flight across every BlinkThread, and idleness is global.
 */
public class BlinkThread extends Thread {

    private static final AtomicInteger runningJobs = new AtomicInteger(0);

    private final Application mApp;
    private volatile Runnable lastJob = null;
    private volatile boolean mGoOn = true;

    private final BlockingQueue<Runnable> jobQueue = new LinkedBlockingQueue<Runnable>();

    public BlinkThread(Application app, Runnable job, String jobDesc) {
        this.mApp = app;
        this.setName(jobDesc);
        runningJobs.incrementAndGet();
        jobQueue.offer(job);
        this.start();
    }

    /**
     * Inside a worker the count includes the caller's own job, so a value of exactly 1 means no
     * other job is pending in any worker; compareAndSet(1, 1) only reads the value and changes
     * nothing.
     */
    public static boolean isCallerIdle() {
        if (Thread.currentThread() instanceof BlinkThread) {
            // 只允许BlinkThread内的Node且是最后一个job才允许同步点
            return runningJobs.compareAndSet(1, 1);
        } else {
            return isIdle();
        }
    }

    public static boolean isIdle() {
        return runningJobs.compareAndSet(0, 0);
    }

    /**
     * Waits in 250 ms slices so a missed notify costs at most one slice; run calls notifyAll on
     * the same class monitor after every job to wake this loop early.
     */
    public static void waitUntilIdle() {
        while (!runningJobs.compareAndSet(0, 0)) {
            synchronized (BlinkThread.class) {
                try {
                    BlinkThread.class.wait(250);
                } catch (Throwable e) {
                }
            }
        }
    }

    public void addJob(Runnable job) {
        runningJobs.incrementAndGet();
        jobQueue.offer(job);
    }

    public void setLastJob(Runnable lastJob) {
        this.lastJob = lastJob;
    }

    @Override
    public void run() {

        while (true) {
            if (!mGoOn && jobQueue.isEmpty()) {//如果线程结束了，那么直接退出循环
                break;
            }
            Runnable job = null;
            try {
                job = jobQueue.poll(250, TimeUnit.MILLISECONDS);
            } catch (Throwable t) {
            }
            if (job == null) {
                continue;
            }
            // The stop marker was queued without incrementing runningJobs, so it must skip the
            // finally decrement; any jobs queued behind it are not run.
            if (job instanceof BlinkThread.DefaultLastJob) {
                job.run();
                break;
            }
            try {
                // Incremented when queued and decremented in finally, so the shared count
                // stays balanced even when a job throws.
                job.run();
            } catch (Throwable t) {
                Tools.handleException(mApp, t);
            } finally {
                runningJobs.decrementAndGet();
            }
            synchronized (BlinkThread.class) {
                BlinkThread.class.notifyAll();
            }
        }

        // Runs on this worker after the loop ends, whether through the stop marker or because
        // mGoOn is false and the queue is empty.
        Runnable lastJob = this.lastJob;
        if (lastJob != null) {
            lastJob.run();
        }
    }

    /**
     * The marker goes in before mGoOn is cleared, so the queue is not empty when the loop next
     * checks and it keeps polling until it reaches the marker.
     */
    public void stopAfterQueuedJobs() {
        jobQueue.offer(new BlinkThread.DefaultLastJob());
        mGoOn = false;
    }

    public class DefaultLastJob implements Runnable {
        @Override
        public void run() {
            Log.e("FishBlink", "stop " + getName());
        }
    }
}
