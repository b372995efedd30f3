/*
 * Dagger factory that finds the filter pane inside the supplied View through
 * RecorderModule.provideFilterPanel, doing the lookup again on every get().
 */
package com.taobao.taopai.business;

import android.view.View;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RecorderModule_GetFilterPanelFactory implements Factory<View> {
  private final Provider<View> viewProvider;

  public RecorderModule_GetFilterPanelFactory(Provider<View> viewProvider) {
    this.viewProvider = viewProvider;
  }

  @Override
  public View get() {
    return proxyGetFilterPanel(viewProvider.get());
  }

  public static RecorderModule_GetFilterPanelFactory create(Provider<View> viewProvider) {
    return new RecorderModule_GetFilterPanelFactory(viewProvider);
  }

  public static View proxyGetFilterPanel(View view) {
    // Fails with NullPointerException when the view has no descendant with the pane_filter id.
    return Preconditions.checkNotNull(
        RecorderModule.provideFilterPanel(view),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
