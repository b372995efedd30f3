/*
 * Builds the recorder fragment's dependency graph in the form Dagger generates. The builder takes
 * a SocialRecordVideoFragment, capture devices, a compositor, a project and a margin array; the
 * constructor keeps the camera client and project, and initialize() wires the providers. Context
 * and params are derived through the fragment. The memoized clip manager, music manager, face
 * template manager, model and topic action factory are shared by the getters and by injection into
 * the fragment.
 */
package com.taobao.taopai.business;

import android.support.v4.app.Fragment;
import android.content.Context;

import com.taobao.taopai.business.beautyfilter.FaceTemplateManager;
import com.taobao.taopai.business.beautyfilter.FaceTemplateManager_Factory;
import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.record.fragment.SocialRecordVideoFragment;
import com.taobao.taopai.business.record.fragment.SocialRecordVideoFragment_MembersInjector;
import com.taobao.taopai.container.record.RecordActionCallback;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.media.MusicPlayerManager_Factory;
import com.taobao.taopai.business.module.topic.RecordTemplateParser;
import com.taobao.taopai.business.module.topic.RecordTemplateParser_Factory;
import com.taobao.taopai.business.module.topic.TopicMediaAction;
import com.taobao.taopai.business.project.Project;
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
 * The RecorderComponent4 graph (the recorder fragment's), in the form Dagger generates it; scoped
 * as DaggerRecorderComponent. The record action callback is bound but nothing in the graph asks
 * for it.
 */
public final class DaggerRecorderComponent4 implements RecorderComponent4 {
  /**
   * Only getCameraClient() reads this field; nothing in the provider graph depends on it.
   */
  private final CameraClient setCameraClient;

  /**
   * The same Project object that setProjectProvider wraps, returned directly by getProject().
   */
  private final Project setProject;

  /**
   * Wraps the fragment given to the builder. The fragment, context and params providers below
   * derive their values from it each time get() is called.
   */
  private Provider<SocialRecordVideoFragment> setActivityProvider;

  private Provider<Context> contextProvider;

  private Provider<TaopaiParams> paramsProvider;

  private Provider<Project> setProjectProvider;

  private Provider<TPClipManager> tPClipManagerProvider;

  private Provider<MusicPlayerManager> musicPlayerManagerProvider;

  private Provider<DataService> dataServiceProvider;

  private Provider<DownloadableContentCache> cacheProvider;

  private Provider<DownloadableContentCatalog> catalogProvider;

  private Provider<FaceTemplateManager> faceTemplateManagerProvider;

  private Provider<FilterManager> newFilterManagerProvider;

  private Provider<RecorderModel> recorderModelProvider;

  private Provider<File> projectDirProvider;

  private Provider<RecordTemplateParser> recordTemplateParserProvider;

  private Provider<Function<TopicMediaAction.TopicCallback, TopicMediaAction>> topicMediaActionFactoryProvider;

  private DaggerRecorderComponent4(SocialRecordVideoFragment setActivityParam,
      AudioCaptureDevice setAudioCaptureDeviceParam, CameraClient setCameraClientParam,
      Compositor setCompositorParam, CompositionRecorder setMediaRecorderParam,
      Project setProjectParam, int[] setViewfinderMarginTopParam) {
    this.setCameraClient = setCameraClientParam;
    this.setProject = setProjectParam;
    initialize(setActivityParam, setAudioCaptureDeviceParam, setCompositorParam,
        setMediaRecorderParam, setProjectParam, setViewfinderMarginTopParam);
  }

  public static RecorderComponent4.Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters. Each factory or DoubleCheck call keeps the providers it is handed,
   * so a field has to be assigned before it is passed on, or the factory would store null. The
   * lambdas read the fields only at call time.
   */
  private void initialize(final SocialRecordVideoFragment setActivityParam,
      final AudioCaptureDevice setAudioCaptureDeviceParam, final Compositor setCompositorParam,
      final CompositionRecorder setMediaRecorderParam, final Project setProjectParam,
      final int[] setViewfinderMarginTopParam) {
    this.setActivityProvider = InstanceFactory.create(setActivityParam);
    // One FragmentModule is created per component and captured by the context lambda. Its
    // provideContext is called on this instance, unlike the static module methods used elsewhere.
    final FragmentModule fragmentModule = new FragmentModule();
    final Provider<Fragment> fragmentProvider =
        () -> BaseFragmentModule.provideFragment(setActivityProvider.get());
    // Resolved through the fragment on each get(), so no Context is held from build time.
    this.contextProvider = () -> fragmentModule.provideContext(fragmentProvider.get());
    this.paramsProvider = () -> BaseFragmentModule.provideParams(setActivityProvider.get());
    this.setProjectProvider = InstanceFactory.create(setProjectParam);
    // Memoized, so the model, the injected fragment and getClipManager() all share the first clip
    // manager made from the project.
    this.tPClipManagerProvider = DoubleCheck.provider(TPClipManager_Factory.create(setProjectProvider));
    this.musicPlayerManagerProvider = DoubleCheck.provider(MusicPlayerManager_Factory.create(setProjectProvider));
    this.dataServiceProvider = DataService_Factory.getInstance();
    // Neither this lambda nor the catalog lambda is memoized. Every catalog get() makes its own
    // fresh calls for the context, data service, cache and params.
    this.cacheProvider = () -> BusinessFragmentModule.provideCache(contextProvider.get());
    this.catalogProvider = () -> BusinessFragmentModule.provideCatalog(contextProvider.get(),
        dataServiceProvider.get(), cacheProvider.get(), paramsProvider.get());
    this.faceTemplateManagerProvider = DoubleCheck.provider(FaceTemplateManager_Factory.create(contextProvider));
    // Not memoized, so getFilterManager() and the model each draw their own value from this
    // provider.
    this.newFilterManagerProvider = RecorderModule_NewFilterManagerFactory.create(contextProvider,
        paramsProvider, cacheProvider, dataServiceProvider);
    Provider<Compositor> compositorProvider = InstanceFactory.create(setCompositorParam);
    Provider<Composition0> compositionProvider = RecorderModule_GetCompositionFactory.create(compositorProvider);
    Provider<VideoOutputExtension> videoOutputProvider = RecorderModule_GetVideoSourceFactory.create(compositorProvider);
    // Memoized, so getModel() and the injected fragment share one RecorderModel per component. Its
    // inputs mix build-time instances, scoped providers and unscoped providers.
    this.recorderModelProvider = DoubleCheck.provider(RecorderModel_Factory.create(paramsProvider,
        InstanceFactory.create(setAudioCaptureDeviceParam), tPClipManagerProvider,
        setProjectProvider, InstanceFactory.create(setViewfinderMarginTopParam), catalogProvider,
        InstanceFactory.create(setMediaRecorderParam), musicPlayerManagerProvider,
        faceTemplateManagerProvider, newFilterManagerProvider, compositionProvider,
        videoOutputProvider));
    // Not memoized, so getProjectDir() asks the factory again on every call.
    this.projectDirProvider = RecorderModule_GetProjectDirFactory.create(contextProvider, setProjectProvider);
    this.recordTemplateParserProvider = RecordTemplateParser_Factory.create(contextProvider, catalogProvider);
    // Memoized, so getTopicMediaActionFactory() returns the same Function for the life of the
    // component.
    this.topicMediaActionFactoryProvider = DoubleCheck.provider(
        RecorderModule_GetTopicMediaActionCreatorFactory.create(recordTemplateParserProvider,
            dataServiceProvider, catalogProvider));
  }

  /**
   * Can be called before or after any getter; the scoped objects it injects are the ones the
   * getters return.
   */
  @Override
  public void inject(SocialRecordVideoFragment activity) {
    injectSocialRecordVideoFragment(activity);
  }

  @Override
  public CameraClient getCameraClient() {
    return setCameraClient;
  }

  @Override
  public RecorderModel getModel() {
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
   * Injects only the clip manager, music manager and model. All three are memoized, so the
   * fragment shares them with getClipManager(), getMusicManager() and getModel(); a new
   * MembersInjector is made per call.
   */
  private SocialRecordVideoFragment injectSocialRecordVideoFragment(SocialRecordVideoFragment instance) {
    SocialRecordVideoFragment_MembersInjector.create(tPClipManagerProvider, musicPlayerManagerProvider,
        recorderModelProvider).injectMembers(instance);
    return instance;
  }

  /**
   * Every get() builds a separate graph, and its scoped objects are independent of any graph built
   * earlier.
   */
  private static final class Builder implements RecorderComponent4.Builder {
    private SocialRecordVideoFragment setActivity;

    private AudioCaptureDevice setAudioCaptureDevice;

    private CameraClient setCameraClient;

    private Compositor setCompositor;

    private CompositionRecorder setMediaRecorder;

    private Project setProject;

    /**
     * The caller's array itself is kept and handed into the graph through InstanceFactory; it is
     * not copied.
     */
    private int[] setViewfinderMarginTop;

    private RecordActionCallback setRecordActionCallback;

    @Override
    public Builder setActivity(SocialRecordVideoFragment activity) {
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
    public Builder setRecordActionCallback(RecordActionCallback callback) {
      this.setRecordActionCallback = Preconditions.checkNotNull(callback);
      return this;
    }

    @Override
    public RecorderComponent4 get() {
      // Checked in declaration order, so the exception names the first unset value. For example,
      // with only the callback missing, it names RecordActionCallback.
      Preconditions.checkBuilderRequirement(setActivity, SocialRecordVideoFragment.class);
      Preconditions.checkBuilderRequirement(setAudioCaptureDevice, AudioCaptureDevice.class);
      Preconditions.checkBuilderRequirement(setCameraClient, CameraClient.class);
      Preconditions.checkBuilderRequirement(setCompositor, Compositor.class);
      Preconditions.checkBuilderRequirement(setMediaRecorder, CompositionRecorder.class);
      Preconditions.checkBuilderRequirement(setProject, Project.class);
      Preconditions.checkBuilderRequirement(setViewfinderMarginTop, int[].class);
      Preconditions.checkBuilderRequirement(setRecordActionCallback, RecordActionCallback.class);
      return new DaggerRecorderComponent4(setActivity, setAudioCaptureDevice, setCameraClient,
          setCompositor, setMediaRecorder, setProject, setViewfinderMarginTop);
    }
  }
}
