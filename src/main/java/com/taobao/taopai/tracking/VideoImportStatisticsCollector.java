package com.taobao.taopai.tracking;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * Collects the statistics of one clip import: its begin, its muxer and its end.
 */
public interface VideoImportStatisticsCollector {
    MediaMuxerTracker getMediaMuxerTracker();

    void onImportBegin(String pathFormat);

    void onImportEnd(@Nullable Throwable cause, @Nullable File outFile);
}
