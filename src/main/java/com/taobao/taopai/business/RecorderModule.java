/*
 * Recorder bindings shared by the activity and fragment recorder components. From the bound
 * Compositor it derives the composition and the video output extension. From the params and
 * content cache it builds a FilterManager. It also yields the filter pane view, the project
 * directory, and a reusable function that creates topic media actions for a callback supplied
 * later.
 */
package com.taobao.taopai.business;

import android.content.Context;
import android.view.View;

import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.module.topic.RecordTemplateParser;
import com.taobao.taopai.business.module.topic.TopicMediaAction;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.session.Composition0;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.taopai.dlc.DownloadableContentCatalog;
import com.taobao.taopai.stage.Compositor;
import com.taobao.taopai.stage.VideoOutputExtension;
import com.taobao.taopai.utils.TPFileUtils;
import com.taobao.tixel.api.function.Function;

import dagger.Module;
import dagger.Provides;
import dagger.Reusable;

import java.io.File;

import javax.inject.Named;
import javax.inject.Provider;

@Module
public class RecorderModule {
    public static final String VIEW_NAME_FILTER_PANE = "pane_filter";

    @Provides
    @Named(VIEW_NAME_FILTER_PANE)
    static View provideFilterPanel(View view) {
        // Searches whatever unqualified View the component supplies. In a graph that includes
        // FragmentModule, that View is the fragment's content view.
        return view.findViewById(R.id.pane_filter);
    }

    @Provides
    static FilterManager provideFilterManager(Context context, TaopaiParams params, DownloadableContentCache cache, DataService dataService) {
        return new FilterManager(context,dataService,cache,params.getContentChannelCode(),params.getProductTemplateId(),params.bizLine);
    }

    /**
     * Not a provider. It is called by the function from provideTopicMediaActionFactory with the
     * callback given at call time.
     */
    static final TopicMediaAction createTopicMediaAction(
            Provider<RecordTemplateParser> recordTemplateParser,
            DataService dataService,
            DownloadableContentCatalog catalog,
            TopicMediaAction.TopicCallback callback
    ) {
        return new TopicMediaAction(callback, recordTemplateParser, dataService, catalog);
    }

    @Provides
    static Composition0 provideComposition(Compositor compositor) {
        return compositor.getComposition();
    }

    @Provides
    static VideoOutputExtension provideVideoOutputExtension(Compositor compositor) {
        return compositor.getExtension(VideoOutputExtension.class);
    }

    @Provides
    @Reusable
    static Function<TopicMediaAction.TopicCallback, TopicMediaAction> provideTopicMediaActionFactory(
            Provider<RecordTemplateParser> recordTemplateParser,
            DataService dataService,
            DownloadableContentCatalog catalog) {
        return callback -> createTopicMediaAction(recordTemplateParser, dataService, catalog, callback);
    }

    @Provides
    static File provideProjectDir(Context context, Project project){
        // The path comes from the context alone.
        File dir = new File(TPFileUtils.getProjectDirPath(context));
        // mkdirs() creates any missing parent directories and just returns false when the
        // directory already exists, so repeated requests are fine.
        dir.mkdirs();
        return dir;
    }

}
