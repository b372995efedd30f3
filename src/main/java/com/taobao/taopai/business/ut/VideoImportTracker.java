/*
 * Measures one video import and cut, reporting to MediaModuleTracker and to a TixelMission created
 * from the session at construction. onImportBegin reads the source format, reports the start and
 * stamps the time. onWriteMediaSimple counts video samples between onStart and onImportEnd.
 * onImportEnd reads the output format, fails or commits the mission, then reports the result with
 * the elapsed time.
 */
package com.taobao.taopai.business.ut;

import android.media.MediaFormat;
import android.support.annotation.Nullable;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.session.SessionClient;
import com.taobao.taopai.business.util.MediaUtil;
import com.taobao.taopai.logging.Log;
import com.taobao.tixel.android.media.MediaFormatSupport;
import com.taobao.taopai.tracking.MediaMuxerTracker;
import com.taobao.taopai.tracking.TixelMission;
import com.taobao.taopai.tracking.VideoImportStatisticsCollector;
import com.taobao.taopai.utils.TrackingSupport;
import com.taobao.tixel.dom.v1.TrackGroup;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoImportTracker implements MediaMuxerTracker,
        VideoImportStatisticsCollector {
    private static final String TAG = "VideoImportTracker";

    private long startTime;

    private long totalVideoFrameCount = 0;

    private TaopaiParams params;
    private TixelMission mTixelMission;
    /**
     * Key under which the committed track group is stored in the mission parameters.
     */
    public static final String KEY_MEDIA_TRACK = "mediaTrack";

    public VideoImportTracker(TaopaiParams params, SessionClient sessionClient) {
        this.params = params;
        mTixelMission = sessionClient.getBootstrap().createMission(sessionClient);
    }

    @Override
    public MediaMuxerTracker getMediaMuxerTracker() {
        return this;
    }

    @Override
    public void onImportBegin(String pathFormat) {
        MediaFormat af = null;
        try {
            af = MediaUtil.getMediaFormat(pathFormat);
        } catch (Throwable ignore) {
        }
        MediaModuleTracker.TRACKER.trackImportCutBegin(params, pathFormat, af);
        startTime = Tracker.now();

        mTixelMission.setStageName("import");
    }

    @Override
    public void onStart() {
        totalVideoFrameCount = 0;
    }

    @Override
    public void onStop() {
        Log.i(TAG, "mTotalVideoFrameCount = " + totalVideoFrameCount);
    }

    @Override
    public void onImportEnd(@Nullable Throwable cause, @Nullable File outFile) {
        // Elapsed time is taken before the output file is read, so reading the file is not
        // counted.
        long elapsedTime = Tracker.now() - startTime;
        MediaFormat af = null;
        try {
            // A null outFile throws here and is caught, leaving an empty MediaFormat.
            af = MediaUtil.getMediaFormat(outFile.getAbsolutePath());
        } catch (Throwable ignore) {
            af = new MediaFormat();
        }
        Log.i(TAG, "elapsedMillis = " + elapsedTime);

        if (cause != null) {
            mTixelMission.fail("import", false, cause);
        } else {
            MediaFormatSupport.setFrameCount(af, totalVideoFrameCount);
            TrackGroup trackGroup = TrackingSupport.createTrackGroup(af);
            Map<String, Object> params = new HashMap<>();
            params.put(KEY_MEDIA_TRACK, trackGroup);
            mTixelMission.commitWithParams("import", params);
        }

        // Here params is the TaopaiParams field again, because the local map only exists inside
        // the else block; the result is reported on both success and failure.
        MediaModuleTracker.TRACKER.trackImportCutResult(params, cause, elapsedTime, outFile, af);
    }

    @Override
    public void onWriteMediaSimple(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime.startsWith("video/")) {
            totalVideoFrameCount++;
        }
    }
}
