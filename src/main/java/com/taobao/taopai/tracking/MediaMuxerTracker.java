package com.taobao.taopai.tracking;

import android.media.MediaFormat;

/**
 * Told when a muxer starts and stops, and of the format of each track it writes.
 */
public interface MediaMuxerTracker {
    void onStart();

    void onStop();

    void onWriteMediaSimple(MediaFormat format);
}
