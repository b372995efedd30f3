/*
 * Each setDataSource also tries to parse the source as a MediaContainer file; when that works,
 * metadata and frames come from its tracks and samples, otherwise calls fall back to Robolectric's
 * registered values.
 */
package com.outside.shadow;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Stands in for the device's metadata retriever (android.media.MediaMetadataRetriever) on files
 * that the muxer stand-in wrote (MediaContainer): the length, the video's size and rotation and
 * whether there is sound come from the tracks, and a frame is the key frame at the time, decoded
 * into a bitmap. Other sources keep Robolectric's retriever (metadata a test registered).
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowMediaMetadataRetrieverDevice extends ShadowMediaMetadataRetriever {
    private MediaContainer container;

    private void read(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            container = MediaContainer.read(in);
        } catch (IOException e) {
            container = null;
        }
    }

    @Override
    @Implementation
    protected void setDataSource(String path) {
        super.setDataSource(path);
        read(path);
    }

    @Override
    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) {
        super.setDataSource(path, headers);
        read(path);
    }

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        super.setDataSource(context, uri);
        if (null == uri.getScheme() || "file".equals(uri.getScheme())) {
            read(uri.getPath());
        }
    }

    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        if (null == container) {
            return super.extractMetadata(keyCode);
        }
        MediaContainer.Track video = null;
        boolean audio = false;
        for (MediaContainer.Track track : container.tracks) {
            if (MediaContainer.VIDEO == track.kind && null == video) {
                video = track;
            }
            audio |= MediaContainer.VIDEO != track.kind;
        }
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return Long.toString(container.durationUs() / 1000);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return null == video ? null : Integer.toString(video.a);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return null == video ? null : Integer.toString(video.b);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                return null == video ? null : Integer.toString(video.orientation);
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return null == video ? null : "yes";
            case MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO:
                return audio ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                final long us = container.durationUs();
                return us > 0 ? Long.toString(container.data.length * 8L * 1000000 / us) : null;
            default:
                return null;
        }
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (null == container) {
            return super.getFrameAtTime(timeUs, option);
        }
        // The option is ignored and the frame depends on the time alone, where a device picks the
        // previous, next or closest sync frame, or the closest frame, as the option asks.
        final MediaContainer.Sample frame = container.videoFrame(timeUs);
        return null == frame ? null : MediaContainer.decodeFrame(container.data, frame.offset, frame.size);
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
}
