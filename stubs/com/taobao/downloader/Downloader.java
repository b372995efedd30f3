// Stand-in for the downloader SDK (com.taobao.downloader), which can't be had: init keeps the
// application context; a() is the shared downloader, whose a(request, listener) fetches each item
// over HTTP on a background thread into the request's directory.
package com.taobao.downloader;

import android.content.Context;

import com.taobao.downloader.request.DownloadListener;
import com.taobao.downloader.request.DownloadRequest;
import com.taobao.downloader.request.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Downloader {

    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static final Downloader INSTANCE = new Downloader();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static Downloader a() {
        return INSTANCE;
    }

    public void a(final DownloadRequest request, final DownloadListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean all = true;
                for (Item item : request.eg) {
                    File out = new File(request.a.Ut, item.name);
                    try {
                        fetch(item.url, out);
                        listener.onDownloadFinish(item.url, out.getAbsolutePath());
                    } catch (Exception e) {
                        all = false;
                        out.delete();
                        listener.onDownloadError(item.url, -1, String.valueOf(e.getMessage()));
                    }
                }
                listener.onFinish(all);
            }
        });
    }

    private static void fetch(String url, File out) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            } finally {
                os.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
