package com.taobao.taopai.dlc;

import android.content.Context;

import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.paster.PasterItemBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;

/**
 * The downloadable content of one business scene (its id, template and line), and the cache it is
 * downloaded into.
 */
public class DownloadableContentCatalog {
    private final Context context;
    private final DataService dataService;
    private final DownloadableContentCache cache;
    private final int affId;
    private final long templateId;
    private final String bizLine;

    public DownloadableContentCatalog(Context context, DataService dataService, DownloadableContentCache cache,
                                      int affId, long templateId, String bizLine) {
        this.context = context;
        this.dataService = dataService;
        this.cache = cache;
        this.affId = affId;
        this.templateId = templateId;
        this.bizLine = bizLine;
    }

    /**
     * The content type of face stickers in the cache.
     */
    public static final int TYPE_FACE_STICKER = 9;

    private CategoryDirectory categoryDirectory;

    public DownloadableContentCache getCache() {
        return cache;
    }

    public DataService getDataService() {
        return dataService;
    }

    public int getAffId() {
        return affId;
    }

    public long getTemplateId() {
        return templateId;
    }

    public String getBizLine() {
        return bizLine;
    }

    /**
     * The face stickers of the scene, by style; made on first use.
     */
    public CategoryDirectory getCategoryDirectory() {
        if (categoryDirectory == null) {
            categoryDirectory = new CategoryDirectory(this, TYPE_FACE_STICKER, "");
        }
        return categoryDirectory;
    }

    /**
     * The face sticker archive at url, unpacked into the cache; the Single gives the material with
     * its folder as zipPath.
     */
    public Single<PasterItemBean> downloadPaster(String tid, String url) {
        return cache.addArchiveToCache(TYPE_FACE_STICKER, tid, url).map(dir -> {
            PasterItemBean item = new PasterItemBean();
            item.tid = tid;
            item.zipUrl = url;
            item.zipPath = dir.getAbsolutePath();
            return item;
        });
    }

    /**
     * The music material tid of the given type, downloaded into the cache.
     */
    public Single<File> fetchMusic(String tid, int type) {
        return dataService.getMusicUrl(tid, type)
                .flatMap(model -> cache.addFileToCache(7, tid, model.url))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The face sticker material tid, unpacked into the cache.
     */
    public Single<PasterItemBean> fetchPaster(String tid) {
        return dataService.getMaterialContent(tid)
                .flatMap(content -> downloadPaster(tid, content.downloadUrl))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The filter material tid, unpacked into the cache; the Single gives its folder.
     */
    public Single<File> fetchFilter(String tid) {
        return dataService.getMaterialContent(tid)
                .flatMap(content -> cache.addArchiveToCache(14, tid, content.downloadUrl))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
