/*
 * Dagger member injector that fills TPSelectOtherMusicActivity's catalog field from a provider.
 */
package com.taobao.taopai.business.music2;

import com.taobao.taopai.dlc.DownloadableContentCatalog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TPSelectOtherMusicActivity_MembersInjector implements MembersInjector<TPSelectOtherMusicActivity> {
  private final Provider<DownloadableContentCatalog> catalogProvider;

  public TPSelectOtherMusicActivity_MembersInjector(Provider<DownloadableContentCatalog> catalogProvider) {
    this.catalogProvider = catalogProvider;
  }

  public static MembersInjector<TPSelectOtherMusicActivity> create(
      Provider<DownloadableContentCatalog> catalogProvider) {
    return new TPSelectOtherMusicActivity_MembersInjector(catalogProvider);
  }

  @Override
  public void injectMembers(TPSelectOtherMusicActivity instance) {
    // Asks the provider for a catalog on every call and assigns it through injectCatalog, which
    // writes the package-visible field directly.
    injectCatalog(instance, catalogProvider.get());
  }

  public static void injectCatalog(
      TPSelectOtherMusicActivity instance, DownloadableContentCatalog catalog) {
    instance.catalog = catalog;
  }
}
