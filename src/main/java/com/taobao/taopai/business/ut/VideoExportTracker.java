/*
 * Measures one video export and reports it twice: to MediaModuleTracker as a merge event, and to a
 * TixelMission created from the session at construction. onExportBegin stamps the start time and
 * names the mission stage. The render callbacks count rendered frames, and onWriteMediaSimple
 * counts video samples written between onStart and onExportEnd. onExportEnd reads the output
 * format and fills in a frame rate from the rendered count when the file lacks one. It then either
 * fails the mission or commits a track group built from that format. getMediaMuxerTracker returns
 * this object, so the muxer and export callbacks share these counters.
 */
package com.taobao.taopai.business.ut;

import android.media.MediaFormat;
import android.os.SystemClock;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.util.MediaUtil;
import com.taobao.taopai.logging.Log;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.taopai.tracking.MediaMuxerTracker;
import com.taobao.taopai.tracking.TixelMission;
import com.taobao.taopai.tracking.VideoExportStatisticsCollector;
import com.taobao.taopai.utils.TrackingSupport;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.util.HashMap;
import java.util.Map;

public class VideoExportTracker implements MediaMuxerTracker,
        VideoExportStatisticsCollector {
    private static final String TAG = "VideoExportTracker";

    private TixelMission mTixelMission;
    private long startTime;

    private int videoDecodeFrameCount;
    /**
     * Rendered frame count, read in onExportEnd only when the output format has no frame rate.
     */
    private int videoRenderFrameCount;

    private final TaopaiParams params;
    /**
     * Video samples handed to the muxer; reset in onStart and stored as the frame count of the
     * committed format.
     */
    private long totalVideoFrameCount;


    public VideoExportTracker(TaopaiParams params, SessionClient sessionClient) {
        this.params = params;
        mTixelMission = sessionClient.getBootstrap().createMission(sessionClient);
    }

    private static long now() {
        // elapsedRealtime is monotonic, so the measured export time is unaffected by wall-clock
        // changes.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public MediaMuxerTracker getMediaMuxerTracker() {
        return this;
    }

    @Override
    public void onExportBegin(int outputWidth, int outputHeight) {
        startTime = now();
        MediaModuleTracker.TRACKER.trackMergeBegin(params);
        mTixelMission.setStageName("export");
    }

    @Override
    public void onStart() {
        totalVideoFrameCount = 0;
    }

    @Override
    public void onExportEnd(String outputPath, int outputSize, Throwable throwable) {
        // If the output cannot be read, af falls back to an empty MediaFormat, so the merge event
        // still gets a format and the duration check below finds no duration.
        MediaFormat af;
        try {
            af = MediaUtil.getMediaFormat(outputPath);
        } catch (Throwable ignore) {
            af = new MediaFormat();
        }
        if (af != null) {
            // no frame rate in the output: derive it from the rendered frames and the duration
            float frameRate = MediaFormatSupport.getFrameRate(af, 0.0f);
            if (0.0f >= frameRate) {
                long durationUs = MediaFormatSupport.getDuration(af, 0L);
                if (durationUs > 0) {
                    // For example, 90 rendered frames over 3,000,000 microseconds gives 1000000 *
                    // 90 / 3000000 = 30 frames per second.
                    frameRate = 1000000f * videoRenderFrameCount / durationUs;
                    af.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
                }
            }
        }

        long elapsedMil = now() - startTime;
        MediaModuleTracker.TRACKER.trackMergeVideo(params, outputSize, throwable, elapsedMil, af);

        Log.i(TAG, "time = " + elapsedMil + "  path = " + outputPath);

        if (throwable != null) {
            mTixelMission.fail("export", false, throwable);
        } else {
            MediaFormatSupport.setFrameCount(af, totalVideoFrameCount);
            TrackGroup trackGroup = TrackingSupport.createTrackGroup(af);
            // This local map named params hides the TaopaiParams field inside this block.
            Map<String, Object> params = new HashMap<>();
            params.put("mediaTrack", trackGroup);
            mTixelMission.commitWithParams("export", params);
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onVideoDecodeFrameBegin() {

    }

    @Override
    public void onVideoDecodeFrameEnd(long pts) {
        videoDecodeFrameCount++;
    }

    @Override
    public void onVideoRenderFrameBegin() {

    }

    @Override
    public void onVideoRenderFrameEnd() {
        videoRenderFrameCount++;
    }

    @Override
    public void onWriteMediaSimple(MediaFormat format) {
        // format must carry a MIME type; only video samples are counted, so audio samples leave
        // the frame count unchanged.
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("video/")) {
            totalVideoFrameCount++;
        }
    }
}
