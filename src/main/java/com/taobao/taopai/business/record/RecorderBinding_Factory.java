/*
 * Dagger factory that builds a RecorderBinding from four providers. create() stores them, and each
 * get() pulls a root view, clip manager, recorder model and params, then passes them to
 * newInstance(), which calls the @Inject constructor. Each get() returns a new binding. Whether
 * its arguments are shared with other objects depends on how the providers are scoped.
 */
package com.taobao.taopai.business.record;

import android.view.View;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.clip.TPClipManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecorderBinding_Factory implements Factory<RecorderBinding> {
  private final Provider<View> rootViewProvider;

  private final Provider<TPClipManager> clipManagerProvider;

  private final Provider<RecorderModel> recorderModelProvider;

  private final Provider<TaopaiParams> taopaiParamsProvider;

  public RecorderBinding_Factory(
      Provider<View> rootViewProvider,
      Provider<TPClipManager> clipManagerProvider,
      Provider<RecorderModel> recorderModelProvider,
      Provider<TaopaiParams> taopaiParamsProvider) {
    this.rootViewProvider = rootViewProvider;
    this.clipManagerProvider = clipManagerProvider;
    this.recorderModelProvider = recorderModelProvider;
    this.taopaiParamsProvider = taopaiParamsProvider;
  }

  @Override
  public RecorderBinding get() {
    // Providers are read in constructor parameter order, so the root view is obtained first.
    return newInstance(rootViewProvider.get(), clipManagerProvider.get(), recorderModelProvider.get(), taopaiParamsProvider.get());
  }

  public static RecorderBinding_Factory create(
      Provider<View> rootViewProvider,
      Provider<TPClipManager> clipManagerProvider,
      Provider<RecorderModel> recorderModelProvider,
      Provider<TaopaiParams> taopaiParamsProvider) {
    return new RecorderBinding_Factory(rootViewProvider, clipManagerProvider, recorderModelProvider, taopaiParamsProvider);
  }

  public static RecorderBinding newInstance(View rootView, TPClipManager clipManager, RecorderModel recorderModel, TaopaiParams taopaiParams) {
    return new RecorderBinding(rootView, clipManager, recorderModel, taopaiParams);
  }
}
