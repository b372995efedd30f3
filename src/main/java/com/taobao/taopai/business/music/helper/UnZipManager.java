/*
 * Unpacks fetched zip archives on one worker thread of a shared instance and posts success or
 * failure through a main-looper Handler. The instance unzip takes the FetchEvent's file, and the
 * static unzip does the work, rejecting any entry whose resolved path falls outside the target
 * folder. Each UnZipEvent carries the original FetchEvent back so the listener can tell which
 * fetch it belongs to.
 */
package com.taobao.taopai.business.music.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks fetched archives off the main thread; the listener hears on the main thread.
 */
public class UnZipManager {

    public interface UnZipListener {
        void UnZipFailure(UnZipEvent unZipEvent);

        void UnZipSuccess(UnZipEvent unZipEvent);
    }

    /**
     * One unpacking: the fetch it came from, the folder it went to and its error.
     */
    public static class UnZipEvent {
        public FileFetcher.FetchEvent fetchEvent;
        public File targetDir;
        public Throwable error;
    }

    private static UnZipManager instance;

    /**
     * Archives are unpacked one at a time in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized UnZipManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnZipManager();
        }
        return instance;
    }

    public void unzip(final FileFetcher.FetchEvent fetchEvent, final File targetDir, final UnZipListener listener) {
        final UnZipEvent event = new UnZipEvent();
        event.fetchEvent = fetchEvent;
        event.targetDir = targetDir;
        executor.execute(() -> {
            try {
                // Any exception here, including one caused by a null file from a failed fetch, is
                // caught and reported through UnZipFailure with event.error set.
                unzip(fetchEvent.file, targetDir);
                handler.post(() -> listener.UnZipSuccess(event));
            } catch (Exception e) {
                event.error = e;
                handler.post(() -> listener.UnZipFailure(event));
            }
        });
    }

    /**
     * Unpacks the zip archive into targetDir, made if missing.
     */
    public static void unzip(File zip, File targetDir) throws IOException {
        targetDir.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // Canonical paths resolve ".." and symbolic links. An entry such as "../x"
                // resolves outside the folder and aborts the whole unpacking, but entries already
                // written stay on disk. Adding the separator keeps a sibling such as "target2"
                // from passing as inside "target".
                String dirPath = targetDir.getCanonicalPath();
                String outPath = out.getCanonicalPath();
                if (!outPath.equals(dirPath) && !outPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                // Folder entries only create the folder and carry no data.
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can come before its folder's entry, or with no folder entry at all,
                // so its parents are made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, so only that entry's bytes
                    // are copied, and an existing file of the same name is overwritten.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
