/*
 * Wires the download catalog graph for the music selection screens. The builder takes a non-null
 * Context and TaopaiParams, and its get builds the component. initialize then chains the
 * providers: the context feeds both the cache factory and the catalog factory, alongside the
 * DataService factory and the params. Each inject call asks the catalog provider for a fresh
 * catalog and writes it into the screen's field.
 */
package com.taobao.taopai.business;

import android.content.Context;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.music2.TPSelectMusicFragment;
import com.taobao.taopai.business.music2.TPSelectMusicFragment_MembersInjector;
import com.taobao.taopai.business.music2.TPSelectOtherMusicActivity;
import com.taobao.taopai.business.music2.TPSelectOtherMusicActivity_MembersInjector;
import com.taobao.taopai.business.request.DataService_Factory;
import com.taobao.taopai.dlc.DownloadableContentCatalog;

import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The DownloadableContentComponent graph, in the form Dagger generates it: unscoped, so each
 * injection gets a new catalog over a new cache.
 */
public final class DaggerDownloadableContentComponent implements DownloadableContentComponent {
  /**
   * Built once in initialize, and the only provider the inject methods use.
   */
  private Provider<DownloadableContentCatalog> provideCatalogProvider;

  private DaggerDownloadableContentComponent(Context setContextParam, TaopaiParams setParamsParam) {
    initialize(setContextParam, setParamsParam);
  }

  public static DownloadableContentComponent.Builder builder() {
    return new Builder();
  }

  private void initialize(final Context setContextParam, final TaopaiParams setParamsParam) {
    // Shared by the cache and catalog factories, so both receive the same Context instance.
    Provider<Context> contextProvider = InstanceFactory.create(setContextParam);
    this.provideCatalogProvider = BusinessModule_ProvideCatalogFactory.create(contextProvider,
        DataService_Factory.getInstance(), BusinessModule_AFactory.create(contextProvider),
        InstanceFactory.create(setParamsParam));
  }

  @Override
  public void inject(TPSelectMusicFragment fragment) {
    // Each injected fragment gets a new catalog with its own new cache.
    TPSelectMusicFragment_MembersInjector.injectCatalog(fragment, provideCatalogProvider.get());
  }

  @Override
  public void inject(TPSelectOtherMusicActivity activity) {
    TPSelectOtherMusicActivity_MembersInjector.injectCatalog(activity, provideCatalogProvider.get());
  }

  private static final class Builder implements DownloadableContentComponent.Builder {
    private Context setContext;

    private TaopaiParams setParams;

    @Override
    public Builder setContext(Context context) {
      // A null context is rejected here at once, not later at get.
      this.setContext = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public Builder setParams(TaopaiParams params) {
      this.setParams = Preconditions.checkNotNull(params);
      return this;
    }

    @Override
    public DownloadableContentComponent get() {
      // Fails when either setter was never called, so a component never exists without both
      // values.
      Preconditions.checkBuilderRequirement(setContext, Context.class);
      Preconditions.checkBuilderRequirement(setParams, TaopaiParams.class);
      return new DaggerDownloadableContentComponent(setContext, setParams);
    }
  }
}
