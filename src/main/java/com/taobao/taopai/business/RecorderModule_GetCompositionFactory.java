/*
 * Dagger factory that, on each get(), takes the current Compositor from its provider and returns
 * its composition through RecorderModule.provideComposition. Nothing is cached.
 */
package com.taobao.taopai.business;

import com.taobao.taopai.business.session.Composition0;
import com.taobao.taopai.stage.Compositor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RecorderModule_GetCompositionFactory implements Factory<Composition0> {
  private final Provider<Compositor> compositorProvider;

  public RecorderModule_GetCompositionFactory(Provider<Compositor> compositorProvider) {
    this.compositorProvider = compositorProvider;
  }

  @Override
  public Composition0 get() {
    return proxyGetComposition(compositorProvider.get());
  }

  public static RecorderModule_GetCompositionFactory create(Provider<Compositor> compositorProvider) {
    return new RecorderModule_GetCompositionFactory(compositorProvider);
  }

  public static Composition0 proxyGetComposition(Compositor compositor) {
    // Throws NullPointerException with this message if the compositor returns no composition.
    return Preconditions.checkNotNull(
        RecorderModule.provideComposition(compositor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
