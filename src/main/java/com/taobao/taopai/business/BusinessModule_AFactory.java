/*
 * Builds DownloadableContentCache instances for a Dagger graph by passing the context its provider
 * yields to BusinessModule.a.
 */
package com.taobao.taopai.business;

import android.content.Context;

import com.taobao.taopai.dlc.DownloadableContentCache;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory of BusinessModule.a: a new cache per get().
 */
public final class BusinessModule_AFactory implements Factory<DownloadableContentCache> {
  private final Provider<Context> contextProvider;

  public BusinessModule_AFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadableContentCache get() {
    // The context is fetched on each get, not when the factory is created, and each call builds a
    // new cache.
    return BusinessModule.a(contextProvider.get());
  }

  public static BusinessModule_AFactory create(Provider<Context> contextProvider) {
    return new BusinessModule_AFactory(contextProvider);
  }
}
