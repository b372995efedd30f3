package com.taobao.taopai.tracking;

/**
 * Told of the stages of one video export: begin and end, each decoded and rendered frame, and the
 * muxer through its own tracker.
 */
public interface VideoExportStatisticsCollector {

    MediaMuxerTracker getMediaMuxerTracker();

    void onExportBegin(int outputWidth, int outputHeight);

    void onExportEnd(String outputPath, int outputSize, Throwable throwable);

    void onVideoDecodeFrameBegin();

    void onVideoDecodeFrameEnd(long pts);

    void onVideoRenderFrameBegin();

    void onVideoRenderFrameEnd();
}
