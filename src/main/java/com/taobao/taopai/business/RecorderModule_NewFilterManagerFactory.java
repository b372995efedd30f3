/*
 * Supplies a FilterManager through Dagger's Factory contract by calling
 * RecorderModule.provideFilterManager. The four providers for the context, Taopai params,
 * downloadable content cache and data service are only stored at construction. They are resolved
 * together on each get(), so each call asks the module for a FilterManager built from the values
 * those providers return at that moment. A null result from the module is rejected.
 */
package com.taobao.taopai.business;

import android.content.Context;

import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.dlc.DownloadableContentCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RecorderModule_NewFilterManagerFactory implements Factory<FilterManager> {
  private final Provider<Context> contextProvider;

  private final Provider<TaopaiParams> paramsProvider;

  private final Provider<DownloadableContentCache> cacheProvider;

  private final Provider<DataService> serviceProvider;

  public RecorderModule_NewFilterManagerFactory(
      Provider<Context> contextProvider,
      Provider<TaopaiParams> paramsProvider,
      Provider<DownloadableContentCache> cacheProvider,
      Provider<DataService> serviceProvider) {
    this.contextProvider = contextProvider;
    this.paramsProvider = paramsProvider;
    this.cacheProvider = cacheProvider;
    this.serviceProvider = serviceProvider;
  }

  public static RecorderModule_NewFilterManagerFactory create(
      Provider<Context> contextProvider,
      Provider<TaopaiParams> paramsProvider,
      Provider<DownloadableContentCache> cacheProvider,
      Provider<DataService> serviceProvider) {
    return new RecorderModule_NewFilterManagerFactory(contextProvider, paramsProvider, cacheProvider, serviceProvider);
  }

  /**
   * Static form taking already-resolved dependencies in the same order as the constructor's
   * providers; get() routes through it so both paths share the null check.
   */
  public static FilterManager proxyNewFilterManager(Context context,TaopaiParams params,
      DownloadableContentCache cache,
      DataService dataService) {
    // checkNotNull throws a NullPointerException with this message if the module method returns
    // null.
    return Preconditions.checkNotNull(RecorderModule.provideFilterManager(context,params,cache,dataService), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FilterManager get() {
    return proxyNewFilterManager(contextProvider.get(),paramsProvider.get(),cacheProvider.get(),serviceProvider.get());
  }
}
