/*
 * Builds RecordBusinessLayer instances through Dagger's Factory interface. It holds one Provider
 * per constructor argument, and on each get() it takes a value from every provider and passes them
 * in constructor order to a new layer. The static create wraps providers into a factory, and
 * newInstance builds a layer directly from plain values.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub.layer;

import android.support.v4.app.Fragment;
import android.view.View;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.container.edit.MediaEditorSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordBusinessLayer_Factory implements Factory<RecordBusinessLayer> {

    /**
     * Providers are stored instead of values, so each get() uses whatever every provider returns
     * at that call.
     */
    private final Provider<View> viewProvider;
    private final Provider<Fragment> fragmentProvider;
    private final Provider<TaopaiParams> paramsProvider;
    private final Provider<RecorderModel> recorderModelProvider;
    private final Provider<MediaEditorSession> editorSessionProvider;


    public RecordBusinessLayer_Factory(Provider<View> viewProvider,
                                       Provider<Fragment> fragmentProvider,
                                       Provider<TaopaiParams> paramsProvider,
                                       Provider<RecorderModel> recorderModelProvider,
                                       Provider<MediaEditorSession> editorSessionProvider) {
        this.viewProvider = viewProvider;
        this.fragmentProvider = fragmentProvider;
        this.paramsProvider = paramsProvider;
        this.recorderModelProvider = recorderModelProvider;
        this.editorSessionProvider = editorSessionProvider;
    }


    /**
     * Takes already-resolved values, so a layer can be built without any providers.
     */
    public static RecordBusinessLayer newInstance(View contentView,
                                                  Fragment fragment,
                                                  TaopaiParams params,
                                                  RecorderModel model,
                                                  MediaEditorSession editorSession) {
        return new RecordBusinessLayer(contentView, fragment, params, model, editorSession);
    }


    /**
     * Gives the same result as calling the constructor with these five providers.
     */
    public static RecordBusinessLayer_Factory create(Provider<View> viewProvider,
                                                     Provider<Fragment> fragmentProvider,
                                                     Provider<TaopaiParams> paramsProvider,
                                                     Provider<RecorderModel> recorderModelProvider,
                                                     Provider<MediaEditorSession> editorSessionProvider) {
        return new RecordBusinessLayer_Factory(viewProvider,
                fragmentProvider,
                paramsProvider,
                recorderModelProvider,
                editorSessionProvider);
    }

    @Override
    public RecordBusinessLayer get() {
        // Every call returns a new layer, so the constructor's view lookups, listener wiring and
        // customizer lookup run again each time.
        return newInstance(
                viewProvider.get(),
                fragmentProvider.get(),
                paramsProvider.get(),
                recorderModelProvider.get(),
                editorSessionProvider.get());
    }
}
