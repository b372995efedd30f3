/*
 * Dagger component for the fragment-based social recorder. It mirrors the activity recorder but
 * binds a SocialRecordVideoFragment and a RecordActionCallback instead of an activity, and draws
 * on fragment-level modules instead of the activity ones. The capture objects are bound at build
 * time, and RecorderModule derives filters, composition, project directory and topic actions from
 * them. The component injects the fragment and exposes the same collaborators for direct lookup.
 */
package com.taobao.taopai.business;

import com.taobao.taopai.business.beautyfilter.FilterManager;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.module.topic.TopicMediaAction;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.business.record.fragment.SocialRecordVideoFragment;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.container.record.RecordActionCallback;
import com.taobao.taopai.stage.Compositor;
import com.taobao.tixel.api.android.camera.CameraClient;
import com.taobao.tixel.api.android.media.AudioCaptureDevice;
import com.taobao.tixel.api.function.Function;
import com.taobao.tixel.api.media.CompositionRecorder;

import dagger.BindsInstance;
import dagger.Component;

import java.io.File;

@Component(modules = {RecorderModule.class, BaseFragmentModule.class, FragmentModule.class, BusinessFragmentModule.class})
public interface RecorderComponent4 {

    @Component.Builder
    interface Builder {

        /**
         * The bound type here is the SocialRecordVideoFragment itself, despite the setter's name.
         */
        @BindsInstance
        Builder setActivity(SocialRecordVideoFragment activity);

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
         * Bound under the plain int[] type, so every unqualified int[] dependency in this graph
         * receives this array.
         */
        @BindsInstance
        Builder setViewfinderMarginTop(int[] size);

        /**
         * Binding the callback lets any class in this graph request a RecordActionCallback by
         * injection.
         */
        @BindsInstance
        Builder setRecordActionCallback(RecordActionCallback callback);

        RecorderComponent4 get();
    }

    void inject(SocialRecordVideoFragment activity);

    CameraClient getCameraClient();

    RecorderModel getModel();

    @Deprecated
    MusicPlayerManager getMusicManager();

    TPClipManager getClipManager();

    FilterManager getFilterManager();

    TaopaiParams getParams();

    Project getProject();

    File getProjectDir();

    // Each apply on the returned function creates a fresh TopicMediaAction for the given callback.
    Function<TopicMediaAction.TopicCallback, TopicMediaAction> getTopicMediaActionFactory();
}
