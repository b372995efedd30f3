package com.taobao.taopai.business;

import android.content.Context;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.taopai.dlc.DownloadableContentCatalog;

import dagger.Module;
import dagger.Provides;

/**
 * The business services of the media screens: the downloadable content cache and the catalog of
 * the scene given by the params.
 */
@Module
public class BusinessModule {

    @Provides
    public static DownloadableContentCache a(Context context) {
        return new DownloadableContentCache(context);
    }

    @Provides
    static DownloadableContentCatalog provideCatalog(Context context, DataService dataService, DownloadableContentCache cache, TaopaiParams params) {
        return new DownloadableContentCatalog(context, dataService, cache, params.getContentChannelCode(),
                params.getProductTemplateId(), params.bizLine);
    }
}
