/*
 * Creates TopicMediaAction instances for dependency injection. On each get(), the callback, data
 * service and catalog providers are resolved once and their values passed in. The parser provider
 * itself is passed through unresolved, so TopicMediaAction asks it for a parser only when a type
 * "13" topic arrives, possibly getting a new one each time. The static create builds a factory
 * from providers, and newInstance builds an action directly from the given arguments.
 */
package com.taobao.taopai.business.module.topic;

import com.taobao.taopai.business.module.topic.TopicMediaAction.TopicCallback;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.dlc.DownloadableContentCatalog;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TopicMediaAction_Factory implements Factory<TopicMediaAction> {
  private final Provider<TopicCallback> callbackProvider;

  private final Provider<RecordTemplateParser> parserProvider;

  private final Provider<DataService> dataServiceProvider;

  private final Provider<DownloadableContentCatalog> catalogProvider;

  public TopicMediaAction_Factory(Provider<TopicCallback> callbackProvider,
      Provider<RecordTemplateParser> parserProvider, Provider<DataService> dataServiceProvider,
      Provider<DownloadableContentCatalog> catalogProvider) {
    this.callbackProvider = callbackProvider;
    this.parserProvider = parserProvider;
    this.dataServiceProvider = dataServiceProvider;
    this.catalogProvider = catalogProvider;
  }

  public static TopicMediaAction newInstance(TopicCallback topicCallback,
      Provider<RecordTemplateParser> parserProvider, DataService dataService,
      DownloadableContentCatalog catalog) {
    return new TopicMediaAction(topicCallback, parserProvider, dataService, catalog);
  }

  public static TopicMediaAction_Factory create(Provider<TopicCallback> callbackProvider,
      Provider<RecordTemplateParser> parserProvider, Provider<DataService> dataServiceProvider,
      Provider<DownloadableContentCatalog> catalogProvider) {
    return new TopicMediaAction_Factory(callbackProvider, parserProvider, dataServiceProvider, catalogProvider);
  }

  public TopicMediaAction provideTopicMediaAction() {
    // parserProvider is deliberately not resolved here; TopicMediaAction keeps the provider and
    // calls get() lazily.
    return new TopicMediaAction(callbackProvider.get(), parserProvider, dataServiceProvider.get(), catalogProvider.get());
  }

  @Override
  public TopicMediaAction get() {
    return provideTopicMediaAction();
  }
}
