/*
 * Exposes AsyncTask's two shared executors as RxJava schedulers: THREAD_POOL runs work
 * concurrently, and SERIAL runs it one task at a time in submission order.
 */
package com.taobao.tixel.reactivex;

import android.os.AsyncTask;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class AsyncTaskSchedulers {
    public static final Scheduler THREAD_POOL = Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR);

    public static final Scheduler SERIAL = Schedulers.from(AsyncTask.SERIAL_EXECUTOR);
}
