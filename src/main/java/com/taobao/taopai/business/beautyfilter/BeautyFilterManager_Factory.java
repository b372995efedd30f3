/*
 * Dagger Factory for BeautyFilterManager. It stores providers for the four constructor arguments,
 * and each get fetches one value from each provider and calls the constructor. Each get therefore
 * makes a new manager and a new BeautyFilterWindow, and sets a fresh click listener on the
 * provided view. create wraps the providers, and newBeautyFilterManager calls the constructor
 * directly with values already at hand.
 */
package com.taobao.taopai.business.beautyfilter;

import android.view.View;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BeautyFilterManager_Factory implements Factory<BeautyFilterManager> {
  private final Provider<View> viewProvider;

  private final Provider<TaopaiParams> paramsProvider;

  private final Provider<RecorderModel> recorderModelProvider;

  private final Provider<FilterManager> filterManagerProvider;

  public BeautyFilterManager_Factory(
      Provider<View> viewProvider,
      Provider<TaopaiParams> paramsProvider,
      Provider<RecorderModel> recorderModelProvider,
      Provider<FilterManager> filterManagerProvider) {
    this.viewProvider = viewProvider;
    this.paramsProvider = paramsProvider;
    this.recorderModelProvider = recorderModelProvider;
    this.filterManagerProvider = filterManagerProvider;
  }

  @Override
  public BeautyFilterManager get() {
    // Argument order follows the constructor: view, params, recorder model, filter manager.
    return new BeautyFilterManager(viewProvider.get(), paramsProvider.get(), recorderModelProvider.get(), filterManagerProvider.get());
  }

  public static BeautyFilterManager_Factory create(
      Provider<View> viewProvider,
      Provider<TaopaiParams> paramsProvider,
      Provider<RecorderModel> recorderModelProvider,
      Provider<FilterManager> filterManagerProvider) {
    return new BeautyFilterManager_Factory(
        viewProvider,
        paramsProvider,
        recorderModelProvider,
        filterManagerProvider);
  }

  public static BeautyFilterManager newBeautyFilterManager(
      View view,
      TaopaiParams params,
      RecorderModel recorderModel,
      FilterManager filterManager) {
    return new BeautyFilterManager(view, params, recorderModel, filterManager);
  }
}
