package com.taobao.taopai.dlc;

import android.content.Context;

import com.taobao.taopai.business.music.helper.UnZipManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloaded content (music, stickers, filters) kept in the app's cache, one file per type and id;
 * a file already there is not fetched again. Fetching and unpacking run off the main thread; the
 * Singles answer their subscribers on it.
 */
public class DownloadableContentCache {

    private final File directory;

    public DownloadableContentCache(Context context) {
        this.directory = new File(context.getCacheDir(), "dlc");
    }

    /**
     * The content at url, stored as type/id; fetched off the main thread, answered on it.
     */
    public Single<File> addFileToCache(int type, String id, String url) {
        return fetch(type, id, url).observeOn(AndroidSchedulers.mainThread());
    }

    private Single<File> fetch(int type, String id, String url) {
        return Single.fromCallable(() -> {
            File file = new File(new File(directory, String.valueOf(type)), id);
            if (file.isFile() && file.length() > 0) {
                return file;
            }
            file.getParentFile().mkdirs();
            File temp = new File(file.getPath() + ".part");
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (!temp.renameTo(file)) {
                temp.delete();
                throw new java.io.IOException("cannot store " + file);
            }
            return file;
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The zip archive at url, stored as type/id and unpacked into the folder type/id.d (unpacked
     * once) off the main thread; the Single gives that folder on it.
     */
    public Single<File> addArchiveToCache(int type, String id, String url) {
        return fetch(type, id, url).map(file -> {
            File dir = new File(file.getPath() + ".d");
            if (dir.isDirectory()) {
                return dir;
            }
            File temp = new File(file.getPath() + ".d.part");
            UnZipManager.unzip(file, temp);
            if (!temp.renameTo(dir)) {
                throw new java.io.IOException("cannot store " + dir);
            }
            return dir;
        }).observeOn(AndroidSchedulers.mainThread());
    }
}
