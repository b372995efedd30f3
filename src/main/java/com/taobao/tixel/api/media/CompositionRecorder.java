package com.taobao.tixel.api.media;

import com.taobao.taopai.stage.VideoOutputExtension;
import com.taobao.tixel.api.mediafw.ExternalByteBufferSource;

/**
 * Records the compositor's video output and an external audio source into one file.
 */
public abstract class CompositionRecorder extends MediaRecorder2 {

    public abstract void addVideoOutputExtension(VideoOutputExtension videoOutput);

    public abstract void setAudioSource(ExternalByteBufferSource audioSource);

    public abstract void start(RecorderCreateInfo createInfo) throws Exception;

    public abstract void stop();
}
