/*
 * Dagger component for the activity-based recorder. The builder binds the live capture objects
 * (activity, audio device, camera, compositor, recorder, project and an int array) as instances.
 * RecorderModule and the activity and business modules derive the rest. Besides injecting
 * TPRecordVideoActivity, it exposes recorder collaborators directly, so code holding the component
 * can fetch them without field injection.
 */
package com.taobao.taopai.business;

import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.common.BaseActivity;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.module.topic.TopicMediaAction;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.stage.Compositor;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.media.AudioCaptureDevice;
import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.api.media.CompositionRecorder;

import dagger.BindsInstance;
import dagger.Component;

import java.io.File;

@Component(modules = {RecorderModule.class, BaseActivityModule.class, ActivityModule.class, BusinessModule.class})
public interface RecorderComponent {

    @Component.Builder
    interface Builder {

        @BindsInstance
        Builder setActivity(BaseActivity activity);

        @BindsInstance
        Builder setAudioCaptureDevice(AudioCaptureDevice audioCaptureDevice);

        @BindsInstance
        Builder setCameraClient(CameraClient cameraClient);

        @BindsInstance
        Builder setCompositor(Compositor compositor);

        @BindsInstance
        Builder setMediaRecorder(CompositionRecorder mediaRecorder);

        @BindsInstance
        Builder setProject(Project project);

        /**
         * Bound under the plain int[] type, so any unqualified int[] dependency in this graph
         * receives this array.
         */
        @BindsInstance
        Builder setViewfinderMarginTop(int[] size);

        RecorderComponent get();
    }

    void inject(TPRecordVideoActivity activity);

    CameraClient getCameraClient();

    RecorderModel getModel();

    @Deprecated
    MusicPlayerManager getMusicManager();

    TPClipManager getClipManager();

    FilterManager getFilterManager();

    TaopaiParams getParams();

    Project getProject();

    // Resolved through RecorderModule.provideProjectDir on each call, which creates the directory
    // on disk if it is missing.
    File getProjectDir();

    // Returns a function that builds a new TopicMediaAction for each callback it is applied to.
    Function<TopicMediaAction.TopicCallback, TopicMediaAction> getTopicMediaActionFactory();
}
