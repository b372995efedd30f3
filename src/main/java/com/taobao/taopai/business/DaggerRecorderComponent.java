/*
 * Builds the recorder's dependency graph in the form Dagger generates. The builder takes seven
 * required inputs; the constructor keeps the camera client and project, and initialize() wires the
 * providers. Everything derives from the BaseActivity, the Project and the Compositor, and the
 * memoized clip manager, music manager, face template manager and model are shared by the getters
 * and by the injected TPRecordVideoActivity. Call builder(), set every input, call get(), then
 * inject() or use the getters in any order; scoped objects are created on first request.
 */
package com.taobao.taopai.business;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.taobao.taopai.business.beautyfilter.BeautyFilterManager;
import com.taobao.taopai.business.beautyfilter.BeautyFilterManager_Factory;
import com.taobao.taopai.business.beautyfilter.FaceTemplateManager;
import com.taobao.taopai.business.beautyfilter.FaceTemplateManager_Factory;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.media.MusicPlayerManager_Factory;
import com.taobao.taopai.business.module.topic.RecordTemplateParser;
import com.taobao.taopai.business.module.topic.RecordTemplateParser_Factory;
import com.taobao.taopai.business.module.topic.TopicMediaAction;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.record.RecorderBinding;
import com.taobao.taopai.business.record.RecorderBinding_Factory;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.record.RecorderModel_Factory;
import com.taobao.taopai.business.request.DataService;
import com.taobao.taopai.business.request.DataService_Factory;
import com.taobao.taopai.business.session.Composition0;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.clip.TPClipManager_Factory;
import com.taobao.taopai.dlc.DownloadableContentCache;
import com.taobao.taopai.dlc.DownloadableContentCatalog;
import com.taobao.taopai.stage.Compositor;
import com.taobao.taopai.stage.VideoOutputExtension;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.media.AudioCaptureDevice;
import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.api.media.CompositionRecorder;

import java.io.File;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The RecorderComponent graph, in the form Dagger generates it. The clip manager, the music
 * player, the face templates and the model are one per graph (the activity and its bindings share
 * them); the filter manager is unscoped, as RecorderModule says.
 */
public final class DaggerRecorderComponent implements RecorderComponent {
  /**
   * Kept outside the provider graph; only getCameraClient() reads it.
   */
  private final CameraClient setCameraClient;

  /**
   * The same Project object that setProjectProvider wraps, returned directly by getProject().
   */
  private final Project setProject;

  private Provider<BaseActivity> setActivityProvider;

  private Provider<Context> contextProvider;

  private Provider<TaopaiParams> paramsProvider;

  private Provider<Project> setProjectProvider;

  private Provider<TPClipManager> tPClipManagerProvider;

  private Provider<MusicPlayerManager> musicPlayerManagerProvider;

  private Provider<DataService> dataServiceProvider;

  private Provider<DownloadableContentCache> cacheProvider;

  private Provider<DownloadableContentCatalog> catalogProvider;

  private Provider<FaceTemplateManager> faceTemplateManagerProvider;

  /**
   * Not memoized, so the model, each BeautyFilterManager and the injected activity make their own
   * requests to this provider.
   */
  private Provider<FilterManager> newFilterManagerProvider;

  private Provider<RecorderModel> recorderModelProvider;

  private Provider<View> contentViewProvider;

  private Provider<RecorderBinding> recorderBindingProvider;

  private Provider<BeautyFilterManager> beautyFilterManagerProvider;

  private Provider<File> projectDirProvider;

  private Provider<RecordTemplateParser> recordTemplateParserProvider;

  private Provider<Function<TopicMediaAction.TopicCallback, TopicMediaAction>> topicMediaActionFactoryProvider;

  private DaggerRecorderComponent(BaseActivity setActivityParam,
      AudioCaptureDevice setAudioCaptureDeviceParam, CameraClient setCameraClientParam,
      Compositor setCompositorParam, CompositionRecorder setMediaRecorderParam,
      Project setProjectParam, int[] setViewfinderMarginTopParam) {
    this.setCameraClient = setCameraClientParam;
    this.setProject = setProjectParam;
    initialize(setActivityParam, setAudioCaptureDeviceParam, setCompositorParam,
        setMediaRecorderParam, setProjectParam, setViewfinderMarginTopParam);
  }

  public static RecorderComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each *_Factory.create and DoubleCheck.provider call keeps the provider
   * objects it is given, so a field must be assigned before any later line passes it; passing one
   * that is still unassigned would store null. The lambdas, by contrast, read the fields only when
   * they are called.
   */
  private void initialize(final BaseActivity setActivityParam,
      final AudioCaptureDevice setAudioCaptureDeviceParam, final Compositor setCompositorParam,
      final CompositionRecorder setMediaRecorderParam, final Project setProjectParam,
      final int[] setViewfinderMarginTopParam) {
    // The activity is the root. The Activity, Context, params and content view providers below are
    // lambdas that derive their value from it again on every get(), with no caching.
    this.setActivityProvider = InstanceFactory.create(setActivityParam);
    final Provider<Activity> activityProvider =
        () -> BaseActivityModule.provideActivity(setActivityProvider.get());
    this.contextProvider = () -> ActivityModule.provideContext(activityProvider.get());
    this.paramsProvider = () -> BaseActivityModule.provideParams(setActivityProvider.get());
    this.setProjectProvider = InstanceFactory.create(setProjectParam);
    // DoubleCheck memoizes with locking, so the clip manager made on the first get() is the one
    // the model, the binding, the injected activity and getClipManager() all receive.
    this.tPClipManagerProvider = DoubleCheck.provider(TPClipManager_Factory.create(setProjectProvider));
    this.musicPlayerManagerProvider = DoubleCheck.provider(MusicPlayerManager_Factory.create(setProjectProvider));
    // The same DataService provider feeds the catalog, the filter manager and the topic action
    // factory.
    this.dataServiceProvider = DataService_Factory.getInstance();
    this.cacheProvider = BusinessModule_AFactory.create(contextProvider);
    this.catalogProvider = BusinessModule_ProvideCatalogFactory.create(contextProvider,
        dataServiceProvider, cacheProvider, paramsProvider);
    this.faceTemplateManagerProvider = DoubleCheck.provider(FaceTemplateManager_Factory.create(contextProvider));
    this.newFilterManagerProvider = RecorderModule_NewFilterManagerFactory.create(contextProvider,
        paramsProvider, cacheProvider, dataServiceProvider);
    Provider<Compositor> compositorProvider = InstanceFactory.create(setCompositorParam);
    // The composition and the video output both come from the one compositor passed to the
    // builder.
    Provider<Composition0> compositionProvider = RecorderModule_GetCompositionFactory.create(compositorProvider);
    Provider<VideoOutputExtension> videoOutputProvider = RecorderModule_GetVideoSourceFactory.create(compositorProvider);
    // Memoized, so the activity, its binding, its beauty filter manager and getModel() all share
    // one RecorderModel per component. It takes twelve inputs, mixing build-time instances, scoped
    // providers and unscoped providers.
    this.recorderModelProvider = DoubleCheck.provider(RecorderModel_Factory.create(paramsProvider,
        InstanceFactory.create(setAudioCaptureDeviceParam), tPClipManagerProvider,
        setProjectProvider, InstanceFactory.create(setViewfinderMarginTopParam), catalogProvider,
        InstanceFactory.create(setMediaRecorderParam), musicPlayerManagerProvider,
        faceTemplateManagerProvider, newFilterManagerProvider, compositionProvider,
        videoOutputProvider));
    // The content view is looked up again through the activity on each get(); the binding and the
    // filter panel both use it.
    this.contentViewProvider = () -> ActivityModule.provideContentView(activityProvider.get());
    this.recorderBindingProvider = RecorderBinding_Factory.create(contentViewProvider,
        tPClipManagerProvider, recorderModelProvider, paramsProvider);
    // Not memoized, so each injection builds a new BeautyFilterManager. Every instance wraps the
    // shared model, a fresh filter panel lookup and its own request to the filter manager
    // provider.
    this.beautyFilterManagerProvider = BeautyFilterManager_Factory.create(
        RecorderModule_GetFilterPanelFactory.create(contentViewProvider),
        paramsProvider, recorderModelProvider, newFilterManagerProvider);
    // Not memoized, so getProjectDir() asks the factory again, using the context and the project,
    // on every call.
    this.projectDirProvider = RecorderModule_GetProjectDirFactory.create(contextProvider, setProjectProvider);
    this.recordTemplateParserProvider = RecordTemplateParser_Factory.create(contextProvider, catalogProvider);
    // Memoized, so getTopicMediaActionFactory() returns one Function per component. The parser and
    // catalog behind it come from providers that are not memoized.
    this.topicMediaActionFactoryProvider = DoubleCheck.provider(
        RecorderModule_GetTopicMediaActionCreatorFactory.create(recordTemplateParserProvider,
            dataServiceProvider, catalogProvider));
  }

  /**
   * No getter needs to be called first: scoped members are created on demand and are then the same
   * objects the getters return.
   */
  @Override
  public void inject(TPRecordVideoActivity activity) {
    injectTPRecordVideoActivity(activity);
  }

  @Override
  public CameraClient getCameraClient() {
    return setCameraClient;
  }

  @Override
  public RecorderModel getModel() {
    // Returns the same RecorderModel on every call, and it is the one injected into the activity.
    return recorderModelProvider.get();
  }

  @Override
  public MusicPlayerManager getMusicManager() {
    return musicPlayerManagerProvider.get();
  }

  @Override
  public TPClipManager getClipManager() {
    return tPClipManagerProvider.get();
  }

  @Override
  public FilterManager getFilterManager() {
    // Unlike getModel(), each call goes back to the provider that is not memoized.
    return newFilterManagerProvider.get();
  }

  @Override
  public TaopaiParams getParams() {
    // Derived through the activity on each call rather than stored at build time.
    return paramsProvider.get();
  }

  @Override
  public Project getProject() {
    return setProject;
  }

  @Override
  public File getProjectDir() {
    return projectDirProvider.get();
  }

  @Override
  public Function<TopicMediaAction.TopicCallback, TopicMediaAction> getTopicMediaActionFactory() {
    return topicMediaActionFactoryProvider.get();
  }

  /**
   * A new MembersInjector is made for every injection. A second inject() therefore gives the
   * activity the same scoped objects but new requests for the unscoped ones.
   */
  private TPRecordVideoActivity injectTPRecordVideoActivity(TPRecordVideoActivity instance) {
    TPRecordVideoActivity_MembersInjector.create(tPClipManagerProvider, musicPlayerManagerProvider,
        recorderModelProvider, recorderBindingProvider, faceTemplateManagerProvider,
        beautyFilterManagerProvider, newFilterManagerProvider).injectMembers(instance);
    return instance;
  }

  /**
   * Every get() builds an independent graph, and its scoped objects are not shared with any graph
   * built earlier.
   */
  private static final class Builder implements RecorderComponent.Builder {
    private BaseActivity setActivity;

    private AudioCaptureDevice setAudioCaptureDevice;

    private CameraClient setCameraClient;

    private Compositor setCompositor;

    private CompositionRecorder setMediaRecorder;

    private Project setProject;

    /**
     * The caller's array itself is kept and passed into the graph through InstanceFactory; it is
     * not copied.
     */
    private int[] setViewfinderMarginTop;

    @Override
    public Builder setActivity(BaseActivity activity) {
      this.setActivity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public Builder setAudioCaptureDevice(AudioCaptureDevice audioCaptureDevice) {
      this.setAudioCaptureDevice = Preconditions.checkNotNull(audioCaptureDevice);
      return this;
    }

    @Override
    public Builder setCameraClient(CameraClient cameraClient) {
      this.setCameraClient = Preconditions.checkNotNull(cameraClient);
      return this;
    }

    @Override
    public Builder setCompositor(Compositor compositor) {
      this.setCompositor = Preconditions.checkNotNull(compositor);
      return this;
    }

    @Override
    public Builder setMediaRecorder(CompositionRecorder mediaRecorder) {
      this.setMediaRecorder = Preconditions.checkNotNull(mediaRecorder);
      return this;
    }

    @Override
    public Builder setProject(Project project) {
      this.setProject = Preconditions.checkNotNull(project);
      return this;
    }

    @Override
    public Builder setViewfinderMarginTop(int[] size) {
      this.setViewfinderMarginTop = Preconditions.checkNotNull(size);
      return this;
    }

    @Override
    public RecorderComponent get() {
      // Checked in declaration order, so when several values are unset the exception names the
      // first of them. For example, with neither activity nor project set, it names BaseActivity.
      Preconditions.checkBuilderRequirement(setActivity, BaseActivity.class);
      Preconditions.checkBuilderRequirement(setAudioCaptureDevice, AudioCaptureDevice.class);
      Preconditions.checkBuilderRequirement(setCameraClient, CameraClient.class);
      Preconditions.checkBuilderRequirement(setCompositor, Compositor.class);
      Preconditions.checkBuilderRequirement(setMediaRecorder, CompositionRecorder.class);
      Preconditions.checkBuilderRequirement(setProject, Project.class);
      Preconditions.checkBuilderRequirement(setViewfinderMarginTop, int[].class);
      return new DaggerRecorderComponent(setActivity, setAudioCaptureDevice, setCameraClient,
          setCompositor, setMediaRecorder, setProject, setViewfinderMarginTop);
    }
  }
}
