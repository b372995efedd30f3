/*
 * Derives a content view and a Context from an injected Fragment.
 */
package com.taobao.taopai.business;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import dagger.Module;
import dagger.Provides;

@Module
public class FragmentModule {
    @Provides
    static View provideContentView(Fragment fragment){
        // The fragment's view must already exist, because getView() returns null before
        // onCreateView and this call would then throw.
        return fragment.getView().findViewById(android.R.id.content);
    }

    @Provides
    public Context provideContext(Fragment fragment){
        return fragment.getContext();
    }
}
