/*
 * Supplies, through Dagger's Factory contract, the function that turns a
 * TopicMediaAction.TopicCallback into a TopicMediaAction, by delegating to
 * RecorderModule.provideTopicMediaActionFactory. The three providers are stored at construction,
 * and nothing is resolved until get() is called. On each get(), the data service and catalog are
 * fetched from their providers. The template parser provider is handed over unresolved, so the
 * module method decides when to obtain a parser.
 */
package com.taobao.taopai.business;

import com.taobao.taopai.business.module.topic.RecordTemplateParser;
import com.taobao.taopai.business.module.topic.TopicMediaAction;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.dlc.DownloadableContentCatalog;
import com.taobao.tixel.api.function.Function;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RecorderModule_GetTopicMediaActionCreatorFactory implements Factory<Function<TopicMediaAction.TopicCallback, TopicMediaAction>> {
  private final Provider<RecordTemplateParser> recordTemplateParserProvider;

  private final Provider<DataService> dataServiceProvider;

  private final Provider<DownloadableContentCatalog> catalogProvider;

  public RecorderModule_GetTopicMediaActionCreatorFactory(
      Provider<RecordTemplateParser> recordTemplateParserProvider,
      Provider<DataService> dataServiceProvider,
      Provider<DownloadableContentCatalog> catalogProvider) {
    this.recordTemplateParserProvider = recordTemplateParserProvider;
    this.dataServiceProvider = dataServiceProvider;
    this.catalogProvider = catalogProvider;
  }

  public static RecorderModule_GetTopicMediaActionCreatorFactory create(
      Provider<RecordTemplateParser> recordTemplateParserProvider,
      Provider<DataService> dataServiceProvider,
      Provider<DownloadableContentCatalog> catalogProvider) {
    return new RecorderModule_GetTopicMediaActionCreatorFactory(recordTemplateParserProvider, dataServiceProvider, catalogProvider);
  }

  /**
   * Static form for callers that already hold a resolved DataService and catalog; it applies the
   * same non-null rule as get().
   */
  public static Function<TopicMediaAction.TopicCallback, TopicMediaAction> proxyGetTopicMediaActionCreator(
      Provider<RecordTemplateParser> recordTemplateParserProvider,DataService dataService,
      DownloadableContentCatalog catalog) {
    // If the module method returns null, checkNotNull throws a NullPointerException with this
    // message instead of passing the null on.
    return Preconditions.checkNotNull(RecorderModule.provideTopicMediaActionFactory(recordTemplateParserProvider,dataService,catalog), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Function<TopicMediaAction.TopicCallback, TopicMediaAction> get() {
    return proxyGetTopicMediaActionCreator(recordTemplateParserProvider,dataServiceProvider.get(),catalogProvider.get());
  }
}
