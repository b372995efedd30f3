/*
 * Supplies the recorder's VideoOutputExtension through Dagger's Factory contract. Each get()
 * resolves a Compositor from the stored provider and passes it to
 * RecorderModule.provideVideoOutputExtension.
 */
package com.taobao.taopai.business;

import com.taobao.taopai.stage.Compositor;
import com.taobao.taopai.stage.VideoOutputExtension;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RecorderModule_GetVideoSourceFactory implements Factory<VideoOutputExtension> {
  private final Provider<Compositor> compositorProvider;

  public RecorderModule_GetVideoSourceFactory(Provider<Compositor> compositorProvider) {
    this.compositorProvider = compositorProvider;
  }

  public static RecorderModule_GetVideoSourceFactory create(Provider<Compositor> compositorProvider) {
    return new RecorderModule_GetVideoSourceFactory(compositorProvider);
  }

  public static VideoOutputExtension proxyGetVideoSource(Compositor compositor) {
    // A null result fails here with a NullPointerException, so callers of get() never receive
    // null.
    return Preconditions.checkNotNull(RecorderModule.provideVideoOutputExtension(compositor), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public VideoOutputExtension get() {
    return proxyGetVideoSource(compositorProvider.get());
  }
}
