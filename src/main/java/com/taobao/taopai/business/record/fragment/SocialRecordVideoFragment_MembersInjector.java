/*
 * Implements Dagger's MembersInjector for SocialRecordVideoFragment. It holds one Provider each
 * for the clip manager, the music player manager and the recorder model. injectMembers takes a
 * value from each provider and writes it straight into the matching fragment field through the
 * static inject methods. Those methods set one field each and can also be called on their own.
 * Because the fields are assigned directly, they are unset until injectMembers runs on the
 * instance.
 */
package com.taobao.taopai.business.record.fragment;

import com.taobao.taopai.business.media.MusicPlayerManager;
import com.taobao.taopai.business.record.RecorderModel;
import com.taobao.taopai.clip.TPClipManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SocialRecordVideoFragment_MembersInjector implements MembersInjector<SocialRecordVideoFragment> {
    private final Provider<TPClipManager> clipManagerProvider;
    private final Provider<MusicPlayerManager> musicPlayerManagerProvider;
    private final Provider<RecorderModel> recorderModelProvider;

    /**
     * Only the providers are stored; no value is fetched until injectMembers is called.
     */
    public SocialRecordVideoFragment_MembersInjector(Provider<TPClipManager> clipManagerProvider,
                                                     Provider<MusicPlayerManager> musicPlayerManagerProvider, Provider<RecorderModel> recorderModelProvider) {
        this.clipManagerProvider = clipManagerProvider;
        this.musicPlayerManagerProvider = musicPlayerManagerProvider;
        this.recorderModelProvider = recorderModelProvider;
    }

    /**
     * Static factory with the same effect as the constructor, returned as the MembersInjector
     * interface.
     */
    public static MembersInjector<SocialRecordVideoFragment> create(Provider<TPClipManager> clipManagerProvider,
                                                                    Provider<MusicPlayerManager> musicPlayerManagerProvider, Provider<RecorderModel> recorderModelProvider) {
        return new SocialRecordVideoFragment_MembersInjector(clipManagerProvider, musicPlayerManagerProvider,
                recorderModelProvider);
    }

    public static void injectMusicManager(SocialRecordVideoFragment instance,
                                          MusicPlayerManager musicManager) {
        instance.mMusicManager = musicManager;
    }

    public static void injectRecorderModel(SocialRecordVideoFragment instance, RecorderModel modelRecorder) {
        instance.modelRecorder = modelRecorder;
    }

    public static void injectClipManager(SocialRecordVideoFragment instance, TPClipManager clipManager) {
        instance.mClipManager = clipManager;
    }


    @Override
    public void injectMembers(SocialRecordVideoFragment instance) {
        // Each injectMembers call invokes get() on every provider, in the order clip manager,
        // music manager, recorder model. Whether the fragment gets a shared or a fresh instance
        // therefore depends on each provider's scope.
        injectClipManager(instance, clipManagerProvider.get());
        injectMusicManager(instance, musicPlayerManagerProvider.get());
        injectRecorderModel(instance, recorderModelProvider.get());
    }
}
