/*
 * Supplies the editor's FilterManager by unpacking the channel code, product template id and
 * business line from TaopaiParams, so the graph only needs the params object.
 */
package com.taobao.taopai.business;

import android.content.Context;

import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.dlc.DownloadableContentCache;

import dagger.Module;
import dagger.Provides;

@Module
class EditorModule {

    @Provides
    static FilterManager newFilterManager(Context context, DataService dataService, DownloadableContentCache dlcCache, TaopaiParams params) {
        // No scope annotation is present, so every request for a FilterManager runs this
        // constructor again.
        return new FilterManager(context, dataService, dlcCache, params.getContentChannelCode(), params.getProductTemplateId(),
                params.bizLine);
    }

}
