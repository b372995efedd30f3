/*
 * Supplies RecordTemplateParser instances for dependency injection. Each get() builds a new parser
 * from whatever the context and catalog providers return at that moment. The static methods build
 * a factory, or a parser, directly from the arguments given.
 */
package com.taobao.taopai.business.module.topic;

import android.content.Context;

import com.taobao.taopai.dlc.DownloadableContentCatalog;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordTemplateParser_Factory implements Factory<RecordTemplateParser> {
  private final Provider<Context> contextProvider;

  private final Provider<DownloadableContentCatalog> catalogProvider;

  public RecordTemplateParser_Factory(Provider<Context> contextProvider,
      Provider<DownloadableContentCatalog> catalogProvider) {
    this.contextProvider = contextProvider;
    this.catalogProvider = catalogProvider;
  }

  public static RecordTemplateParser createParser(Context context,
      DownloadableContentCatalog catalog) {
    return new RecordTemplateParser(context, catalog);
  }

  public static RecordTemplateParser_Factory create(Provider<Context> contextProvider,
      Provider<DownloadableContentCatalog> catalogProvider) {
    return new RecordTemplateParser_Factory(contextProvider, catalogProvider);
  }

  public RecordTemplateParser provideParser() {
    // Both providers are read on every call, so parsers are never shared between callers.
    return new RecordTemplateParser(contextProvider.get(), catalogProvider.get());
  }

  @Override
  public RecordTemplateParser get() {
    return provideParser();
  }
}
