package com.taobao.taopai.business.beautysticker;

import com.taobao.taopai.business.music.helper.UnZipManager;
import com.taobao.tixel.api.content.StickerDocument1;
import com.taobao.tixel.api.content.StickerDocuments;

import java.io.File;
import java.io.IOException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the sticker packages of the recorder: unpacks their archives and loads their documents.
 */
public class JsonParse {

    /**
     * The sticker document of the package at path: its folder, or (fromArchive) its zip archive,
     * which is unpacked first.
     */
    public static StickerDocument1 parseSticker(File path, boolean fromArchive) throws Exception {
        File dir = fromArchive ? unpack(path) : path;
        return StickerDocuments.loadStickerDocument(dir);
    }

    /**
     * Unpacks the sticker archive off the calling thread, next to it, and gives the folder on the
     * main thread; a device that can't show stickers (supported false) gets an error instead.
     */
    public static Single<File> unzip(String zipPath, boolean supported) {
        if (!supported) {
            return Single.error(new UnsupportedOperationException("stickers are not supported on this device"));
        }
        return Single.fromCallable(() -> unpack(new File(zipPath)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The archive unpacked into "<archive>.dir" (once); a folder is returned as it is.
     */
    static File unpack(File archive) throws IOException {
        if (archive.isDirectory()) {
            return archive;
        }
        File dir = new File(archive.getPath() + ".dir");
        if (dir.isDirectory()) {
            return dir;
        }
        File temp = new File(archive.getPath() + ".part");
        UnZipManager.unzip(archive, temp);
        if (!temp.renameTo(dir)) {
            throw new IOException("cannot store " + dir);
        }
        return dir;
    }
}
