package com.taobao.taopai.dlc;

import android.content.Context;

import com.taobao.taopai.business.request.DataService;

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

    public DownloadableContentCache getCache() {
        return cache;
    }
}
