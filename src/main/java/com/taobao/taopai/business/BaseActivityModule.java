package com.taobao.taopai.business;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.taobao.taopai.api.extension.ExtensionModule;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.common.model.TaopaiParams;

import dagger.Module;
import dagger.Provides;

/**
 * What a media page gives its graph: itself as the Activity, its params, and its extension
 * module.
 */
@Module
public class BaseActivityModule {

    @Provides
    static Activity provideActivity(BaseActivity activity) {
        return activity;
    }

    @Provides
    static TaopaiParams provideParams(BaseActivity activity) {
        return activity.mTaopaiParams;
    }

    /**
     * No extension module is registered for the media pages, so the pages run without one.
     */
    @Provides
    @Nullable
    static ExtensionModule provideExtensionModule(BaseActivity activity) {
        return null;
    }
}
