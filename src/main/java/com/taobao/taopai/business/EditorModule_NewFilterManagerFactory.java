/*
 * Dagger factory that turns four providers into a FilterManager. The constructor and create() only
 * capture the providers. get() pulls a value from each provider in a fixed order and passes them
 * to the static proxy. The proxy calls EditorModule.newFilterManager and rejects a null result.
 * Nothing is cached, so every get() yields a new instance.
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

public final class EditorModule_NewFilterManagerFactory implements Factory<FilterManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DataService> dataServiceProvider;

  private final Provider<DownloadableContentCache> dlcCacheProvider;

  private final Provider<TaopaiParams> paramsProvider;

  public EditorModule_NewFilterManagerFactory(
      Provider<Context> contextProvider,
      Provider<DataService> dataServiceProvider,
      Provider<DownloadableContentCache> dlcCacheProvider,
      Provider<TaopaiParams> paramsProvider) {
    this.contextProvider = contextProvider;
    this.dataServiceProvider = dataServiceProvider;
    this.dlcCacheProvider = dlcCacheProvider;
    this.paramsProvider = paramsProvider;
  }

  @Override
  public FilterManager get() {
    // The providers are read on each call, so each FilterManager receives whatever those providers
    // return at that moment.
    return proxyNewFilterManager(
        contextProvider.get(),
        dataServiceProvider.get(),
        dlcCacheProvider.get(),
        paramsProvider.get());
  }

  public static EditorModule_NewFilterManagerFactory create(
      Provider<Context> contextProvider,
      Provider<DataService> dataServiceProvider,
      Provider<DownloadableContentCache> dlcCacheProvider,
      Provider<TaopaiParams> paramsProvider) {
    return new EditorModule_NewFilterManagerFactory(
        contextProvider, dataServiceProvider, dlcCacheProvider, paramsProvider);
  }

  /**
   * Static entry point that needs no factory object, for callers that already hold the four
   * values.
   */
  public static FilterManager proxyNewFilterManager(
      Context context,
      DataService dataService,
      DownloadableContentCache dlcCache,
      TaopaiParams params) {
    // checkNotNull throws NullPointerException with this message if the module returns null, since
    // the binding is not marked @Nullable.
    return Preconditions.checkNotNull(
        EditorModule.newFilterManager(context, dataService, dlcCache, params),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
