package com.outside.shadow;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Stands in for the device's media recorder (android.media.MediaRecorder) over Robolectric's, which
 * keeps its settings and writes nothing: stop() writes to the output file, in the layout that the
 * demuxer and metadata retriever stand-ins read (MediaContainer), one H.264 video track of the
 * frames the recorder was given while it ran, from start to stop at its frame rate (the camera's
 * preview rate unless set), each the camera's picture at the video size (else the preview size),
 * coded as the codec stand-in codes a frame; the sensor sees nothing here, so the pictures are black.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorderDevice extends ShadowMediaRecorder {
    /** ffmpeg's id of H.264, a device recorder's video codec. */
    private static final int CODEC_H264 = 27;

    private long startedAt;

    @Implementation
    protected void start() {
        super.start();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void stop() {
        super.stop();
        long duration = SystemClock.uptimeMillis() - startedAt;
        if (getMaxDuration() > 0) {
            duration = Math.min(duration, getMaxDuration());
        }
        Camera camera = getCamera();
        Camera.Parameters params = camera == null ? null : camera.getParameters();
        MediaContainer.Track track = new MediaContainer.Track();
        track.kind = MediaContainer.VIDEO;
        track.codecId = CODEC_H264;
        track.a = getVideoWidth() > 0 ? getVideoWidth() : params == null ? 0 : params.getPreviewSize().width;
        track.b = getVideoHeight() > 0 ? getVideoHeight() : params == null ? 0 : params.getPreviewSize().height;
        int rate = getVideoFrameRate() > 0 ? getVideoFrameRate() : params == null ? 30 : params.getPreviewFrameRate();
        byte[] frame = MediaContainer.encodeFrame(ByteBuffer.allocate(track.a * track.b * 4), track.a, track.b);
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(getOutputPath())))) {
            MediaContainer.writeHeader(out, Collections.singletonList(track));
            for (long i = 0, n = duration * rate / 1000; i < n; i++) {
                MediaContainer.writeSample(out, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME, i * 1000000 / rate, frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
