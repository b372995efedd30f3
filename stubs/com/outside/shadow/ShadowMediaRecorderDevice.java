package com.outside.shadow;

import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the device's media recorder (android.media.MediaRecorder) over Robolectric's, which
 * keeps its settings and writes nothing: stop() writes to the output file the frames the recorder
 * was given while it ran, from start to stop at its frame rate (the camera's preview rate unless
 * set), each the camera's preview frame (NV21, at the video size or else the preview size; the
 * sensor sees nothing here, so the frame is black), as its time in ms and the frame's width and
 * height, then its bytes run-length coded (byte, run length), all as varints. The file's length,
 * width and height are then what the device's metadata retriever reads from it.
 */
@Implements(MediaRecorder.class)
public class ShadowMediaRecorderDevice extends ShadowMediaRecorder {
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
        int width = getVideoWidth() > 0 ? getVideoWidth() : params == null ? 0 : params.getPreviewSize().width;
        int height = getVideoHeight() > 0 ? getVideoHeight() : params == null ? 0 : params.getPreviewSize().height;
        int rate = getVideoFrameRate() > 0 ? getVideoFrameRate() : params == null ? 30 : params.getPreviewFrameRate();
        byte[] frame = new byte[width * height * 3 / 2];
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            for (long i = 0, n = duration * rate / 1000; i < n; i++) {
                ByteArrayOutputStream coded = new ByteArrayOutputStream();
                writeVarint(coded, i * 1000 / rate);
                writeVarint(coded, width);
                writeVarint(coded, height);
                for (int start = 0, end; start < frame.length; start = end) {
                    for (end = start + 1; end < frame.length && frame[end] == frame[start]; end++) {
                    }
                    coded.write(frame[start]);
                    writeVarint(coded, end - start);
                }
                coded.writeTo(out);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(duration));
        ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, Integer.toString(width));
        ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, Integer.toString(height));
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while (value >= 0x80) {
            out.write((int) (value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }
}
