/*
 * Builds RecordLayer instances for dagger's Factory interface. The constructor or create stores
 * five providers. Each get call then takes one value from every provider and passes them to the
 * RecordLayer constructor in the order view, fragment, params, model, session. newRecordLayer
 * skips the providers and builds a RecordLayer directly from values the caller already holds.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub.layer;

import android.support.v4.app.Fragment;
import android.view.View;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.container.edit.MediaEditorSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordLayer_Factory implements Factory<RecordLayer> {
  private final Provider<View> viewProvider;

  private final Provider<Fragment> fragmentProvider;

  private final Provider<TaopaiParams> paramsProvider;

  private final Provider<RecorderModel> modelProvider;

  private final Provider<MediaEditorSession> sessionProvider;

  public RecordLayer_Factory(
      Provider<View> viewProvider,
      Provider<Fragment> fragmentProvider,
      Provider<TaopaiParams> paramsProvider,
      Provider<RecorderModel> modelProvider,
      Provider<MediaEditorSession> sessionProvider) {
    this.viewProvider = viewProvider;
    this.fragmentProvider = fragmentProvider;
    this.paramsProvider = paramsProvider;
    this.modelProvider = modelProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public RecordLayer get() {
    // Every provider is asked again on each call, so each get returns a new RecordLayer. Whether
    // the injected view, fragment or session objects are shared between layers depends on the
    // providers, not on this method.
    return new RecordLayer(
        viewProvider.get(),
        fragmentProvider.get(),
        paramsProvider.get(),
        modelProvider.get(),
        sessionProvider.get());
  }

  public static RecordLayer_Factory create(
      Provider<View> viewProvider,
      Provider<Fragment> fragmentProvider,
      Provider<TaopaiParams> paramsProvider,
      Provider<RecorderModel> modelProvider,
      Provider<MediaEditorSession> sessionProvider) {
    // Static entry point that does the same as the constructor, keeping the same argument order.
    return new RecordLayer_Factory(
        viewProvider, fragmentProvider, paramsProvider, modelProvider, sessionProvider);
  }

  /** Proxies {@link RecordLayer#RecordLayer(View, Fragment, TaopaiParams, RecorderModel, MediaEditorSession)}. */
  public static RecordLayer newRecordLayer(
      View container,
      Fragment fragment,
      TaopaiParams params,
      RecorderModel model,
      MediaEditorSession sessionManager) {
    return new RecordLayer(container, fragment, params, model, sessionManager);
  }
}
