/*
 * Dagger factory that yields a fragment's content view. get() takes the current Fragment from its
 * provider and runs it through FragmentModule.provideContentView, with no caching between calls.
 */
package com.taobao.taopai.business;

import android.support.v4.app.Fragment;
import android.view.View;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentModule_GetContentViewFactory implements Factory<View> {
    private final Provider<Fragment> fragmentProvider;

    public FragmentModule_GetContentViewFactory(Provider<Fragment> fragmentProvider) {
        this.fragmentProvider = fragmentProvider;
    }

    public static View proxyGetContentView(Fragment fragment) {
        // A null from findViewById, as when no child has that id, fails here with
        // NullPointerException instead of being injected.
        return Preconditions.checkNotNull(FragmentModule.provideContentView(fragment), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static FragmentModule_GetContentViewFactory create(Provider<Fragment> fragmentProvider) {
        return new FragmentModule_GetContentViewFactory(fragmentProvider);
    }

    @Override
    public View get() {
        return proxyGetContentView(fragmentProvider.get());
    }
}
