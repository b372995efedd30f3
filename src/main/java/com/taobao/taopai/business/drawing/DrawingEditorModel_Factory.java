/*
 * Dagger factory for DrawingEditorModel that takes the context, element name and CompositionClient
 * from providers.
 */
package com.taobao.taopai.business.drawing;

import android.content.Context;

import com.taobao.tixel.api.stage.compat.CompositionClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DrawingEditorModel_Factory implements Factory<DrawingEditorModel> {
    private final Provider<Context> contextProvider;
    private final Provider<String> elementNameProvider;
    private final Provider<CompositionClient> compositionClientProvider;

    public DrawingEditorModel_Factory(
            Provider<Context> contextProvider,
            Provider<String> elementNameProvider,
            Provider<CompositionClient> compositionClientProvider) {
        this.contextProvider = contextProvider;
        this.elementNameProvider = elementNameProvider;
        this.compositionClientProvider = compositionClientProvider;
    }

    /**
     * Each call reads fresh provider values and builds a new model. Each new model finds or
     * creates its track group and resets the document viewBox.
     */
    @Override
    public DrawingEditorModel get() {
        return newInstance(contextProvider.get(), elementNameProvider.get(), compositionClientProvider.get());
    }

    public static DrawingEditorModel_Factory create(
            Provider<Context> contextProvider,
            Provider<String> elementNameProvider,
            Provider<CompositionClient> compositionClientProvider) {
        return new DrawingEditorModel_Factory(contextProvider, elementNameProvider, compositionClientProvider);
    }

    /**
     * Lets generated code build a model directly from already resolved arguments.
     */
    public static DrawingEditorModel newInstance(Context context, String name, CompositionClient compositionClient) {
        return new DrawingEditorModel(context, name, compositionClient);
    }
}
