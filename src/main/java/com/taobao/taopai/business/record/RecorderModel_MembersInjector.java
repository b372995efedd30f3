/*
 * Applies RecorderModel's two injected setters: injectMembers() reads a Composition0 and a
 * VideoOutputExtension from its providers and hands them to setComposition() and setVideoOutput(),
 * in that order. RecorderModel_Factory.get() also calls the static inject methods directly, so
 * changing either setter's name or signature affects both paths.
 */
package com.taobao.taopai.business.record;

import com.taobao.taopai.business.session.Composition0;
import com.taobao.taopai.stage.VideoOutputExtension;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecorderModel_MembersInjector implements MembersInjector<RecorderModel> {
  private final Provider<Composition0> composition0Provider;

  private final Provider<VideoOutputExtension> videoOutputExtensionProvider;

  public RecorderModel_MembersInjector(
      Provider<Composition0> composition0Provider,
      Provider<VideoOutputExtension> videoOutputExtensionProvider) {
    this.composition0Provider = composition0Provider;
    this.videoOutputExtensionProvider = videoOutputExtensionProvider;
  }

  public static MembersInjector<RecorderModel> create(
      Provider<Composition0> composition0Provider,
      Provider<VideoOutputExtension> videoOutputExtensionProvider) {
    return new RecorderModel_MembersInjector(composition0Provider, videoOutputExtensionProvider);
  }

  @Override
  public void injectMembers(RecorderModel instance) {
    // The composition is applied first, then the video output.
    injectComposition(instance, composition0Provider.get());
    injectVideoOutputExtension(instance, videoOutputExtensionProvider.get());
  }

  public static void injectComposition(RecorderModel instance, Composition0 composition) {
    instance.setComposition(composition);
  }

  public static void injectVideoOutputExtension(RecorderModel instance,
      VideoOutputExtension videoOutputExtension) {
    instance.setVideoOutput(videoOutputExtension);
  }
}
