/*
 * Dagger factory that builds a FaceTemplateManager from the provider's Context. Each get() or
 * provide() call creates a fresh manager, which reloads its beauty data; newInstance builds one
 * directly from a given context.
 */
package com.taobao.taopai.business.beautyfilter;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FaceTemplateManager_Factory implements Factory<FaceTemplateManager> {
  private final Provider<Context> contextProvider;

  public FaceTemplateManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FaceTemplateManager get() {
    return provide();
  }

  public static FaceTemplateManager_Factory create(Provider<Context> contextProvider) {
    return new FaceTemplateManager_Factory(contextProvider);
  }

  public static FaceTemplateManager newInstance(Context context) {
    return new FaceTemplateManager(context);
  }

  public FaceTemplateManager provide() {
    return new FaceTemplateManager(contextProvider.get());
  }
}
