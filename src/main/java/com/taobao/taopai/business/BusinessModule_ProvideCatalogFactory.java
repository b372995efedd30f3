/*
 * Supplies DownloadableContentCatalog instances to a Dagger graph. On each get it pulls the
 * context, data service, cache and params from their providers and passes them to
 * BusinessModule.provideCatalog. That method builds the catalog from the params' channel code,
 * template id and biz line.
 */
package com.taobao.taopai.business;

import android.content.Context;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.taopai.dlc.DownloadableContentCatalog;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory of BusinessModule.provideCatalog: a new catalog per get().
 */
public final class BusinessModule_ProvideCatalogFactory implements Factory<DownloadableContentCatalog> {
  private final Provider<Context> contextProvider;
  private final Provider<DataService> dataServiceProvider;
  /**
   * When this is wired to BusinessModule_AFactory, each get of this factory also creates a new
   * cache.
   */
  private final Provider<DownloadableContentCache> cacheProvider;
  private final Provider<TaopaiParams> paramsProvider;

  public BusinessModule_ProvideCatalogFactory(Provider<Context> contextProvider,
      Provider<DataService> dataServiceProvider, Provider<DownloadableContentCache> cacheProvider,
      Provider<TaopaiParams> paramsProvider) {
    this.contextProvider = contextProvider;
    this.dataServiceProvider = dataServiceProvider;
    this.cacheProvider = cacheProvider;
    this.paramsProvider = paramsProvider;
  }

  @Override
  public DownloadableContentCatalog get() {
    // All four dependencies are resolved at call time, in argument order, and none is held between
    // calls.
    return BusinessModule.provideCatalog(contextProvider.get(), dataServiceProvider.get(),
        cacheProvider.get(), paramsProvider.get());
  }

  /**
   * Static factory that the component's initialize uses; it is the same as calling the
   * constructor.
   */
  public static BusinessModule_ProvideCatalogFactory create(Provider<Context> contextProvider,
      Provider<DataService> dataServiceProvider, Provider<DownloadableContentCache> cacheProvider,
      Provider<TaopaiParams> paramsProvider) {
    return new BusinessModule_ProvideCatalogFactory(contextProvider, dataServiceProvider,
        cacheProvider, paramsProvider);
  }
}
