package com.taobao.tixel.api.android.media;

import android.media.MediaFormat;

import com.taobao.tixel.api.function.BiConsumer;
import com.taobao.tixel.api.function.TriConsumer;
import com.taobao.tixel.api.mediafw.ExternalByteBufferSource;

import java.io.Closeable;

/**
 * A microphone: configured with an audio source id and a PCM format, it captures once realized
 * and pushes its buffers through {@link #getAudioSource()}.
 */
public interface AudioCaptureDevice extends Closeable {

    void configure(int sourceId, MediaFormat format);

    MediaFormat getActiveFormat();

    ExternalByteBufferSource getAudioSource();

    boolean isConfigured();

    void realize();

    void unrealize();

    void setOnConfigured(BiConsumer<AudioCaptureDevice, MediaFormat> action);

    void setOnConfigureFailed(TriConsumer<AudioCaptureDevice, MediaFormat, Throwable> action);

    void setPermissionGranted(boolean permissionGranted);

    @Override
    void close();
}
