/*
 * The pending list's lock guards both the list and flushScheduled. The upload runs outside the
 * lock on a copy, so enqueue calls from other threads can go on during an upload.
 */
package com.taobao.fleamarket.business.professorx;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据攒批：攒满 maxEvents 条立即上传，否则第一条入队后 interval 毫秒上传已攒的数据。上传在主线程执行。
 */
class XProfDataBatcher<T> {

    interface Uploader<T> {
        void upload(List<T> batch);
    }

    private final Uploader<T> uploader;
    private final int maxEvents;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> pending = new ArrayList<>();
    private boolean flushScheduled = false;

    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    XProfDataBatcher(Uploader<T> uploader, int maxEvents, long interval) {
        this.uploader = uploader;
        this.maxEvents = maxEvents;
        this.interval = interval;
    }

    void enqueue(T item) {
        boolean full;
        synchronized (pending) {
            pending.add(item);
            // Example with maxEvents 3: the first item schedules one delayed flush, the second
            // adds nothing, and the third flushes at once and cancels the delayed one.
            full = pending.size() >= maxEvents;
            if (!full && !flushScheduled) {
                flushScheduled = true;
                // A negative interval is treated as zero, so the flush is posted to run as soon as
                // the main thread is free.
                handler.postDelayed(flushTask, Math.max(0, interval));
            }
        }
        if (full) {
            handler.removeCallbacks(flushTask);
            // Off the main thread the flush is posted instead of run, so uploads always run on the
            // main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                flush();
            } else {
                handler.post(flushTask);
            }
        }
    }

    private void flush() {
        List<T> batch;
        synchronized (pending) {
            flushScheduled = false;
            // An empty list returns without an upload, e.g. when a posted flush follows one that
            // already took every item.
            if (pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        uploader.upload(batch);
    }
}
