/*
 * Implements Dagger's MembersInjector for TPRecordVideoActivity. It keeps one Provider for each of
 * seven activity fields, and injectMembers pulls a value from each and writes it straight into the
 * activity. The constructor and create only store the providers; no value is fetched until
 * injectMembers runs. Each static inject method sets one field and can be called alone, for
 * example to put in a single replacement dependency. Because the fields are assigned directly,
 * they cannot be private in TPRecordVideoActivity.
 */
package com.taobao.taopai.business;

import com.taobao.taopai.business.beautyfilter.BeautyFilterManager;
import com.taobao.taopai.business.beautyfilter.FaceTemplateManager;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.record.RecorderBinding;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.clip.TPClipManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TPRecordVideoActivity_MembersInjector implements MembersInjector<TPRecordVideoActivity> {
  private final Provider<TPClipManager> clipManagerProvider;

  private final Provider<MusicPlayerManager> musicPlayerManagerProvider;

  private final Provider<RecorderModel> recorderModelProvider;

  private final Provider<RecorderBinding> recorderBindingProvider;

  private final Provider<FaceTemplateManager> faceTemplateManagerProvider;

  private final Provider<BeautyFilterManager> beautyFilterManagerProvider;

  private final Provider<FilterManager> filterManagerProvider;

  /**
   * Only stores the providers; no get call happens here, so building the injector creates no
   * dependencies.
   */
  public TPRecordVideoActivity_MembersInjector(
      Provider<TPClipManager> clipManagerProvider,
      Provider<MusicPlayerManager> musicPlayerManagerProvider,
      Provider<RecorderModel> recorderModelProvider,
      Provider<RecorderBinding> recorderBindingProvider,
      Provider<FaceTemplateManager> faceTemplateManagerProvider,
      Provider<BeautyFilterManager> beautyFilterManagerProvider,
      Provider<FilterManager> filterManagerProvider) {
    this.clipManagerProvider = clipManagerProvider;
    this.musicPlayerManagerProvider = musicPlayerManagerProvider;
    this.recorderModelProvider = recorderModelProvider;
    this.recorderBindingProvider = recorderBindingProvider;
    this.faceTemplateManagerProvider = faceTemplateManagerProvider;
    this.beautyFilterManagerProvider = beautyFilterManagerProvider;
    this.filterManagerProvider = filterManagerProvider;
  }

  /**
   * Static entry point with the same effect as the constructor.
   */
  public static MembersInjector<TPRecordVideoActivity> create(
      Provider<TPClipManager> clipManagerProvider,
      Provider<MusicPlayerManager> musicPlayerManagerProvider,
      Provider<RecorderModel> recorderModelProvider,
      Provider<RecorderBinding> recorderBindingProvider,
      Provider<FaceTemplateManager> faceTemplateManagerProvider,
      Provider<BeautyFilterManager> beautyFilterManagerProvider,
      Provider<FilterManager> filterManagerProvider) {
    return new TPRecordVideoActivity_MembersInjector(
        clipManagerProvider,
        musicPlayerManagerProvider,
        recorderModelProvider,
        recorderBindingProvider,
        faceTemplateManagerProvider,
        beautyFilterManagerProvider,
        filterManagerProvider);
  }

  /**
   * Calls get once on each provider per injection, clip manager first and filter manager last; if
   * one provider throws, the fields after it stay unset. Whether a get returns a shared or a new
   * instance depends on how each provider was bound.
   */
  @Override
  public void injectMembers(TPRecordVideoActivity instance) {
    injectClipManager(instance, clipManagerProvider.get());
    injectMusicPlayerManager(instance, musicPlayerManagerProvider.get());
    injectRecorderModel(instance, recorderModelProvider.get());
    injectRecorderBinding(instance, recorderBindingProvider.get());
    injectFaceTemplateManager(instance, faceTemplateManagerProvider.get());
    injectBeautyFilterManager(instance, beautyFilterManagerProvider.get());
    injectFilterManager(instance, filterManagerProvider.get());
  }

  public static void injectClipManager(TPRecordVideoActivity instance, TPClipManager mClipManager) {
    instance.mClipManager = mClipManager;
  }

  /**
   * The MusicPlayerManager goes into the activity field pasterMusicManager.
   */
  public static void injectMusicPlayerManager(TPRecordVideoActivity instance, MusicPlayerManager pasterMusicManager) {
    instance.pasterMusicManager = pasterMusicManager;
  }

  /**
   * The RecorderModel goes into the activity field modelRecorder.
   */
  public static void injectRecorderModel(TPRecordVideoActivity instance, RecorderModel modelRecorder) {
    instance.modelRecorder = modelRecorder;
  }

  /**
   * The RecorderBinding goes into the activity field bindingRecorder.
   */
  public static void injectRecorderBinding(TPRecordVideoActivity instance, RecorderBinding bindingRecorder) {
    instance.bindingRecorder = bindingRecorder;
  }

  public static void injectFaceTemplateManager(TPRecordVideoActivity instance, FaceTemplateManager faceTemplateManager) {
    instance.faceTemplateManager = faceTemplateManager;
  }

  public static void injectBeautyFilterManager(TPRecordVideoActivity instance, BeautyFilterManager beautyFilterManager) {
    instance.beautyFilterManager = beautyFilterManager;
  }

  /**
   * The FilterManager goes into the activity field filterManger.
   */
  public static void injectFilterManager(TPRecordVideoActivity instance, FilterManager filterManger) {
    instance.filterManger = filterManger;
  }
}
