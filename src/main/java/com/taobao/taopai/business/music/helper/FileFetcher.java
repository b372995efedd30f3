/*
 * Downloads URLs into a "fetch" folder under the app cache, using a shared instance with one
 * worker thread, so fetches run one at a time in call order. A file from an earlier fetch of the
 * same URL is reused unless a refresh is asked for. A download is written to a ".part" file and
 * renamed when it is complete. Start, progress, success and failure are posted through a
 * main-looper Handler, so the listener runs on the main thread in the order posted.
 */
package com.taobao.taopai.business.music.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files into the app's cache, one thread at a time; the listener hears on the main
 * thread.
 */
public class FileFetcher {

    public interface FetchListener {
        void onFetchSuccess(FetchEvent fetchEvent);

        void onFetchFailure(FetchEvent fetchEvent);

        void onDownloadStart();

        void onFetchProgress(int percent);
    }

    /**
     * One fetch: its URL, the file it gave (null on failure), its error and the caller's data.
     */
    public static class FetchEvent {
        public String url;
        public File file;
        public Throwable error;
        public Object userData;
    }

    private static FileFetcher instance;

    private final File directory;

    /**
     * One thread means a slow download delays every fetch queued after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private FileFetcher(Context context) {
        directory = new File(context.getCacheDir(), "fetch");
    }

    public static synchronized FileFetcher getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, and the cache folder is fixed when the
            // instance is first made.
            instance = new FileFetcher(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fetches url into a file named by its hash and suffix; an earlier download is used again
     * unless refresh is set.
     */
    public void fetch(final String url, final FetchListener listener, final boolean refresh, final String suffix,
                      final Object userData) {
        final FetchEvent event = new FetchEvent();
        event.url = url;
        event.userData = userData;
        executor.execute(() -> {
            try {
                // Example: a URL whose hashCode is 255 with suffix ".zip" maps to "ff.zip".
                File file = new File(directory, Integer.toHexString(url.hashCode()) + suffix);
                // A reused file gets no onDownloadStart, only onFetchSuccess.
                if (refresh || !file.isFile()) {
                    handler.post(listener::onDownloadStart);
                    download(url, file, listener);
                }
                event.file = file;
                // Posted after every progress post on the same handler, so the listener sees 100%
                // before success.
                handler.post(() -> listener.onFetchSuccess(event));
            } catch (Exception e) {
                // Any failure, including the rename, leaves file null and reaches onFetchFailure.
                event.error = e;
                handler.post(() -> listener.onFetchFailure(event));
            }
        });
    }

    private void download(String url, File file, final FetchListener listener) throws Exception {
        directory.mkdirs();
        // The final name only appears once the whole body has been written.
        File temp = new File(file.getPath() + ".part");
        URLConnection connection = new URL(url).openConnection();
        // This is -1 when the server sends no length, and then no progress is posted.
        final long length = connection.getContentLength();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                if (length > 0) {
                    // Example: 4096 of 8192 bytes gives 50. One progress event is posted per
                    // buffer read.
                    final int percent = (int) (done * 100 / length);
                    handler.post(() -> listener.onFetchProgress(percent));
                }
            }
        }
        if (!temp.renameTo(file)) {
            throw new java.io.IOException("cannot store " + file);
        }
    }
}
