package com.outside.shadow;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * Stands in for the device's media player (android.media.MediaPlayer) on files: the metadata
 * retriever (whose stand-in reads the muxer stand-in's files) gives the file's length, which feeds
 * Robolectric's player (prepare, start, pause, seek and completion on the app's clock), and the
 * video's size, which the player reports once prepared (and when stopped). A source with media
 * info a test registered keeps it; a file the retriever can't read throws an IOException, as on a
 * device.
 */
@Implements(MediaPlayer.class)
public class ShadowMediaPlayerDevice extends ShadowMediaPlayer {
    private int width;
    private int height;

    private static int parse(String value) {
        return null == value ? 0 : Integer.parseInt(value);
    }

    @Override
    @Implementation
    protected void setDataSource(String path) throws IOException {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        retriever.release();
        final DataSource source = DataSource.toDataSource(path);
        if (null == getMediaInfo(source)) {
            if (null == duration) {
                throw new IOException("cannot play " + path);
            }
            addMediaInfo(source, new MediaInfo(Integer.parseInt(duration), 0));
        }
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected int getVideoWidth() {
        return isPrepared() || State.STOPPED == getState() ? width : super.getVideoWidth();
    }

    @Override
    @Implementation
    protected int getVideoHeight() {
        return isPrepared() || State.STOPPED == getState() ? height : super.getVideoHeight();
    }
}
