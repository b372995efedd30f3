package com.taobao.taopai.business;

import android.support.v4.app.Fragment;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.fragment.SocialRecordVideoFragment;

import dagger.Module;
import dagger.Provides;

/**
 * What a recorder fragment gives its graph: itself as the Fragment, and its params.
 */
@Module
public class BaseFragmentModule {

    @Provides
    static Fragment provideFragment(SocialRecordVideoFragment fragment) {
        return fragment;
    }

    @Provides
    static TaopaiParams provideParams(SocialRecordVideoFragment fragment) {
        return fragment.mTaopaiParams;
    }
}
