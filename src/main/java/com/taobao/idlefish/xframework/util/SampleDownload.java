/*
 * The caller builds a download with a url and a path, optionally sets a listener, an abort hook
 * and a thread priority, and then calls execute, which starts a daemon thread running download.
 * download creates the parent directories and reports onStart with the server's length. It then
 * copies the stream in 8 KB chunks, checking the abort state before each write and reporting
 * percent progress when the length is known. It ends with onFinish, or with onFail on any error.
 */
package com.taobao.idlefish.xframework.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url to a local file on its own thread, telling its listener the start, progress,
 * end or failure. An empty url, a failed connection or an abort is a failure.
 */
public class SampleDownload {

    private final String mUrl;
    private final String mLocalPath;
    private int mThreadPriority = Thread.NORM_PRIORITY;
    private DownLoadListener mListener;
    private DownloadProgress mProgress;

    public SampleDownload(String url, String localPath) {
        mUrl = url;
        mLocalPath = localPath;
    }

    public void setThreadPriority(int priority) {
        // Priorities are clamped to Thread's 1..10 range, so 0 becomes 1 and 15 becomes 10,
        // because Thread.setPriority throws outside it.
        mThreadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
    }

    public void setDownLoadListener(DownLoadListener listener) {
        mListener = listener;
    }

    public void setDownloadProgress(DownloadProgress progress) {
        mProgress = progress;
    }

    public void execute() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "SampleDownload");
        // Priority is read when execute runs, so setThreadPriority only takes effect if called
        // before it.
        thread.setPriority(mThreadPriority);
        thread.setDaemon(true);
        thread.start();
    }

    private void download() {
        // A missing url or path is reported through onFail without opening a connection.
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mLocalPath)) {
            fail();
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getContentLength connects and returns -1 when the server sends no length; that value
            // goes to onStart unchanged.
            int all = connection.getContentLength();
            File file = new File(mLocalPath);
            // A bare file name has no parent, so mkdirs is skipped.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            if (mListener != null) {
                mListener.onStart(mUrl, mLocalPath, all);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                long done = 0;
                while ((n = in.read(buf)) > 0) {
                    // Abort is checked after a chunk is read but before it is written, so the part
                    // already written stays in the file. The thrown exception lands in the catch
                    // and becomes onFail.
                    if (mProgress != null && mProgress.getAbortState() != 0) {
                        throw new InterruptedException("aborted");
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (mListener != null && all > 0) {
                        // Percent is done*100/all in long arithmetic: 4096 of 10000 bytes gives
                        // 40. It is reported only when the length is known.
                        mListener.onProgress(mUrl, 1, (int) (done * 100 / all));
                    }
                }
            } finally {
                // Both streams are closed whether the copy completes or throws.
                out.close();
                in.close();
            }
            if (mListener != null) {
                mListener.onFinish(mUrl, mLocalPath);
            }
        } catch (Throwable e) {
            // Any Throwable ends as onFail, whether it comes from connecting, reading, writing or
            // a listener callback such as onStart or onFinish.
            fail();
        } finally {
            // disconnect runs after success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail() {
        if (mListener != null) {
            mListener.onFail(mUrl, mLocalPath);
        }
    }
}
