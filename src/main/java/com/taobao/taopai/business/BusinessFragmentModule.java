/*
 * Gives a recorder fragment's graph the same downloadable content cache and catalog as the
 * page-level BusinessModule, by calling its provider methods instead of building them here.
 */
package com.taobao.taopai.business;

import android.content.Context;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.taopai.dlc.DownloadableContentCatalog;

import dagger.Module;
import dagger.Provides;

/**
 * The business services of a recorder fragment's graph, as BusinessModule gives them to pages.
 */
@Module
public class BusinessFragmentModule {

    @Provides
    static DownloadableContentCache provideCache(Context context) {
        // Returns a new cache on each call, since BusinessModule.a constructs one each time.
        return BusinessModule.a(context);
    }

    @Provides
    static DownloadableContentCatalog provideCatalog(Context context, DataService dataService,
                                                     DownloadableContentCache cache, TaopaiParams params) {
        // The catalog is built from the params' content channel code, product template id and biz
        // line.
        return BusinessModule.provideCatalog(context, dataService, cache, params);
    }
}
