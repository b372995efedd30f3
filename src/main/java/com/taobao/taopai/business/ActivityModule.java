package com.taobao.taopai.business;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import dagger.Module;
import dagger.Provides;

/**
 * The Activity a graph is built for serves as its Context.
 */
@Module
public class ActivityModule {

    @Provides
    static Context provideContext(Activity activity) {
        return activity;
    }

    /**
     * The content view of the Activity: the root the page's bindings look their views up in.
     */
    @Provides
    static View provideContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
