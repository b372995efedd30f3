/*
 * Dagger factory for RecorderModel that combines constructor injection with member injection. The
 * first ten providers feed createModel(), which calls the ten-argument RecorderModel constructor.
 * The last two supply a Composition0 and a VideoOutputExtension, which get() then sets through
 * RecorderModel_MembersInjector. A caller of get() therefore receives a model with both setters
 * already applied, while createModel() alone returns one without them.
 */
package com.taobao.taopai.business.record;

import com.taobao.taopai.business.beautyfilter.FaceTemplateManager;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.session.Composition0;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.dlc.DownloadableContentCatalog;
import com.taobao.taopai.stage.VideoOutputExtension;
import com.taobao.tixel.api.android.media.AudioCaptureDevice;
import com.taobao.tixel.api.media.CompositionRecorder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecorderModel_Factory implements Factory<RecorderModel> {
  private final Provider<TaopaiParams> taopaiParamsProvider;

  private final Provider<AudioCaptureDevice> audioCaptureDeviceProvider;

  private final Provider<TPClipManager> tpClipManagerProvider;

  private final Provider<Project> projectProvider;

  /**
   * Bound by its bare int[] type, with no qualifier in this factory, and passed as the
   * constructor's fifth argument.
   */
  private final Provider<int[]> intArrayProvider;

  private final Provider<DownloadableContentCatalog> downloadableContentCatalogProvider;

  private final Provider<CompositionRecorder> compositionRecorderProvider;

  private final Provider<MusicPlayerManager> musicPlayerManagerProvider;

  private final Provider<FaceTemplateManager> faceTemplateManagerProvider;

  private final Provider<FilterManager> filterManagerProvider;

  /**
   * This provider and the next are not passed to the constructor; they are read only in get(),
   * after the model exists.
   */
  private final Provider<Composition0> composition0Provider;

  private final Provider<VideoOutputExtension> videoOutputExtensionProvider;

  public RecorderModel_Factory(
      Provider<TaopaiParams> taopaiParamsProvider,
      Provider<AudioCaptureDevice> audioCaptureDeviceProvider,
      Provider<TPClipManager> tpClipManagerProvider,
      Provider<Project> projectProvider,
      Provider<int[]> intArrayProvider,
      Provider<DownloadableContentCatalog> downloadableContentCatalogProvider,
      Provider<CompositionRecorder> compositionRecorderProvider,
      Provider<MusicPlayerManager> musicPlayerManagerProvider,
      Provider<FaceTemplateManager> faceTemplateManagerProvider,
      Provider<FilterManager> filterManagerProvider,
      Provider<Composition0> composition0Provider,
      Provider<VideoOutputExtension> videoOutputExtensionProvider) {
    this.taopaiParamsProvider = taopaiParamsProvider;
    this.audioCaptureDeviceProvider = audioCaptureDeviceProvider;
    this.tpClipManagerProvider = tpClipManagerProvider;
    this.projectProvider = projectProvider;
    this.intArrayProvider = intArrayProvider;
    this.downloadableContentCatalogProvider = downloadableContentCatalogProvider;
    this.compositionRecorderProvider = compositionRecorderProvider;
    this.musicPlayerManagerProvider = musicPlayerManagerProvider;
    this.faceTemplateManagerProvider = faceTemplateManagerProvider;
    this.filterManagerProvider = filterManagerProvider;
    this.composition0Provider = composition0Provider;
    this.videoOutputExtensionProvider = videoOutputExtensionProvider;
  }

  @Override
  public RecorderModel get() {
    // Each get() draws a value from every constructor provider, in the order the constructor
    // declares them, and builds a new model.
    RecorderModel model = createModel(taopaiParamsProvider.get(), audioCaptureDeviceProvider.get(), tpClipManagerProvider.get(), projectProvider.get(), intArrayProvider.get(), downloadableContentCatalogProvider.get(), compositionRecorderProvider.get(), musicPlayerManagerProvider.get(), faceTemplateManagerProvider.get(), filterManagerProvider.get());
    // The composition is set before the video output. Both setters run on an already constructed
    // model, so the constructor cannot rely on either value.
    RecorderModel_MembersInjector.injectComposition(model, composition0Provider.get());
    RecorderModel_MembersInjector.injectVideoOutputExtension(model, videoOutputExtensionProvider.get());
    return model;
  }

  public static RecorderModel_Factory create(
      Provider<TaopaiParams> taopaiParamsProvider,
      Provider<AudioCaptureDevice> audioCaptureDeviceProvider,
      Provider<TPClipManager> tpClipManagerProvider,
      Provider<Project> projectProvider,
      Provider<int[]> intArrayProvider,
      Provider<DownloadableContentCatalog> downloadableContentCatalogProvider,
      Provider<CompositionRecorder> compositionRecorderProvider,
      Provider<MusicPlayerManager> musicPlayerManagerProvider,
      Provider<FaceTemplateManager> faceTemplateManagerProvider,
      Provider<FilterManager> filterManagerProvider,
      Provider<Composition0> composition0Provider,
      Provider<VideoOutputExtension> videoOutputExtensionProvider) {
    // create() only stores the providers; none of them is read until get() is called.
    return new RecorderModel_Factory(taopaiParamsProvider, audioCaptureDeviceProvider, tpClipManagerProvider, projectProvider, intArrayProvider, downloadableContentCatalogProvider, compositionRecorderProvider, musicPlayerManagerProvider, faceTemplateManagerProvider, filterManagerProvider, composition0Provider, videoOutputExtensionProvider);
  }

  /**
   * Builds the model without a composition or video output. Callers who use this directly must
   * apply those themselves, for example through RecorderModel_MembersInjector.
   */
  public static RecorderModel createModel(TaopaiParams taopaiParams, AudioCaptureDevice audioCaptureDevice, TPClipManager tpClipManager, Project project, int[] intArray, DownloadableContentCatalog downloadableContentCatalog, CompositionRecorder compositionRecorder, MusicPlayerManager musicPlayerManager, FaceTemplateManager faceTemplateManager, FilterManager filterManager) {
    return new RecorderModel(taopaiParams, audioCaptureDevice, tpClipManager, project, intArray, downloadableContentCatalog, compositionRecorder, musicPlayerManager, faceTemplateManager, filterManager);
  }
}
