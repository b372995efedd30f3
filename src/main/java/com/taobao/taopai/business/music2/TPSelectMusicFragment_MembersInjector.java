/*
 * Fills the fragment's catalog field from a Provider, through Dagger's MembersInjector. Each
 * injectMembers call asks the provider for a catalog and assigns it through the static
 * injectCatalog, which writes the package-private field directly.
 */
package com.taobao.taopai.business.music2;

import com.taobao.taopai.dlc.DownloadableContentCatalog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TPSelectMusicFragment_MembersInjector implements MembersInjector<TPSelectMusicFragment> {
  private final Provider<DownloadableContentCatalog> catalogProvider;

  public TPSelectMusicFragment_MembersInjector(Provider<DownloadableContentCatalog> catalogProvider) {
    this.catalogProvider = catalogProvider;
  }

  public static MembersInjector<TPSelectMusicFragment> create(
      Provider<DownloadableContentCatalog> catalogProvider) {
    return new TPSelectMusicFragment_MembersInjector(catalogProvider);
  }

  @Override
  public void injectMembers(TPSelectMusicFragment instance) {
    injectCatalog(instance, catalogProvider.get());
  }

  /**
   * Static, so the field can be set without an injector instance.
   */
  public static void injectCatalog(
      com.taobao.taopai.business.music2.TPSelectMusicFragment instance,
      DownloadableContentCatalog catalog) {
    instance.catalog = catalog;
  }
}
