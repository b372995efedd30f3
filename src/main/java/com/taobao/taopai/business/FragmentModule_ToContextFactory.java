/*
 * Dagger factory that produces a Context from the Fragment provider. provideContext is an instance
 * method, so the factory keeps the module object alongside the provider and passes both to the
 * static proxy.
 */
package com.taobao.taopai.business;

import android.content.Context;
import android.support.v4.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentModule_ToContextFactory implements Factory<Context> {
    private final FragmentModule module;
    private final Provider<Fragment> fragmentProvider;

    public FragmentModule_ToContextFactory(FragmentModule module, Provider<Fragment> fragmentProvider) {
        this.module = module;
        this.fragmentProvider = fragmentProvider;
    }

    public static Context proxyToContext(FragmentModule module, Fragment fragment) {
        // Fragment.getContext() returns null while the fragment is not attached. That case throws
        // NullPointerException here rather than injecting null.
        return Preconditions.checkNotNull(module.provideContext(fragment), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static FragmentModule_ToContextFactory create(FragmentModule module, Provider<Fragment> fragmentProvider) {
        return new FragmentModule_ToContextFactory(module, fragmentProvider);
    }

    @Override
    public Context get() {
        return proxyToContext(module, fragmentProvider.get());
    }
}
