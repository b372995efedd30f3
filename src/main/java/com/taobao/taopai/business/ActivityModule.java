package com.taobao.taopai.business;

import android.app.Activity;
import android.content.Context;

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
}
