/*
 * Carries the outcome of a capture/edit session between a result Intent and a WindVane result.
 * Builder collects values into one Bundle under the keys declared here. validateResult checks the
 * file paths named in an Intent's extras. It reports each bad one to the Tracker with a JSON dump
 * of all extras, and drops bad video and cover extras. fillResult copies a fixed set of those
 * extras into a WVResult for the web side.
 */
package com.taobao.taopai.business.session;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.image.external.Image;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.share.model.ShareVideoInfo;
import com.taobao.taopai.tracking.ErrorCode;
import com.taobao.taopai.business.ut.Tracker;
import com.taobao.tixel.android.media.MediaMetadataSupport;
import com.taobao.taopai.util.MathUtil;
import com.taobao.taopai.utils.TPVideoUtil;
import com.taobao.tixel.dom.Document;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.ImageTrack;
import com.taobao.tixel.dom.v1.VideoTrack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SessionResult {

    /**
     * Only read by fillResult; no Builder setter writes this key.
     */
    public static final String KEY_BIND_STATE = "bindState";

    public static final String KEY_DURATION_MS = "duration_ms";
    
    /**
     * Whole seconds, written by setDuration, setDurationMsAndSeconds and setVideoUrl; fillResult
     * reads the same "duration" key by its literal.
     */
    public static final String KEY_TP_RETURN_DURATION_S = "duration";
    
    public static final String KEY_TP_RETURN_MATERIAL_ID = "materialId";

    static final String KEY_FILE_ID = "fileId";

    static final String KEY_FILE_URL = "fileURL";

    static final String KEY_VIDEO_ID = "videoId";

    static final String KEY_MUSIC_PATH = "musicPath";

    static final String KEY_MISSION_ID = "missionId";

    static final String KEY_FILE_SOURCE = "fileSource";

    static final String KEY_LAUNCH_URI = "launchUri";

    /**
     * Chosen by setFileSource when the first video or image track has no original path.
     */
    static final String SOURCE_RECORD = "record";

    static final String SOURCE_IMPORT = "import";

    public static final String MESSAGE_FAILURE = "publish error";

    /**
     * Missing int extras come through as 0 and missing string extras as null. videoURL and
     * coverImage are not copied here.
     */
    public static void fillResult(Intent intent, WVResult result) {
        result.addData(KEY_FILE_ID, intent.getStringExtra(KEY_FILE_ID));
        result.addData(KEY_FILE_URL, intent.getStringExtra(KEY_FILE_URL));
        result.addData(KEY_VIDEO_ID, intent.getStringExtra(KEY_VIDEO_ID));

        result.addData("height", intent.getIntExtra("height", 0));
        result.addData("width", intent.getIntExtra("width", 0));
        result.addData("duration", intent.getIntExtra("duration", 0));
        result.addData(KEY_DURATION_MS, intent.getIntExtra(KEY_DURATION_MS, 0));
        result.addData("message", intent.getStringExtra("message"));

        addStringExtra(result, intent, KEY_LAUNCH_URI);
        addStringExtra(result, intent, KEY_MISSION_ID);
        addStringExtra(result, intent, KEY_FILE_SOURCE);
        addStringExtra(result, intent, KEY_BIND_STATE);
    }

    /**
     * The video and cover checks run first and may remove their extras, then the image list, then
     * the mission id. Failed checks are passed to the tracker rather than thrown from the check
     * helpers.
     */
    public static void validateResult(@NonNull Intent intent, @NonNull Tracker tracker) {
        validateVideoResult(intent, tracker);
        validateImages(intent, tracker);
        validateMissionId(intent, tracker);
    }

    /**
     * An absent or empty value is skipped. A value that fails the image check is reported and then
     * removed, so the receiver of the Intent never sees that path. The extras JSON is built only
     * when the tracker calls the supplier.
     */
    private static void validateImageExtra(
        Intent intent, String key, @ErrorCode String errorCode, Tracker tracker) {
        final String value = intent.getStringExtra(key);
        if (TextUtils.isEmpty(value)) {
            return;
        }

        try {
            ensureValidImage(value);
        }
        catch (Throwable e) {
            tracker.reportLazy(
                errorCode, "", e,
                () -> extrasToJsonCopy(intent));
            intent.removeExtra(key);
        }
    }

    private static void addStringExtra(WVResult result, Intent intent, String key) {
        result.addData(key, intent.getStringExtra(key));
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();

        public Builder setDurationMs(int durationMs) {
            this.bundle.putInt(KEY_DURATION_MS, durationMs);
            return this;
        }

        /**
         * The seconds value comes from MathUtil.divide(durationMs, 1000) and is stored under
         * "duration" next to the millisecond value.
         */
        public Builder setDurationMsAndSeconds(int durationMs, boolean setSecond) {
            setDurationMs(durationMs);
            if (setSecond) {
                setDuration(MathUtil.divide(durationMs, 1000));
            }
            return this;
        }

        /**
         * A null params leaves the bundle unchanged. videoURL is written only when non-null, so an
         * earlier value survives. The other strings are put even when null, overwriting earlier
         * ones.
         */
        public Builder setParams(TaopaiParams params) {
            if (params != null) {
                bundle.putString(KEY_LAUNCH_URI, params.uri);
                bundle.putString("selected_pose_id", params.selectedPoseId);

                if (params.videoPath != null) {
                    bundle.putString("videoURL", params.videoPath);
                }

                bundle.putString("coverImage", params.coverImagePath);
                bundle.putString("coverUrl", params.coverImageCdnUrl);
                bundle.putString(KEY_TP_RETURN_MATERIAL_ID, params.materialId);

                TaopaiParams.RecordingGuide recordingGuide = params.getRecordingGuide();
                if (recordingGuide != null) {
                    bundle.putInt("index", recordingGuide.index);
                }
            }
            return this;
        }

        /**
         * project must be non-null, since its height and width are always read. Music path and
         * start time are stored only when the audio track is not empty.
         */
        public Builder setProject(Project project) {

            AudioTrack track = ProjectCompat.getAudioTrack(project);
            if (!ProjectCompat.isEmpty(track)) {
                bundle.putString(KEY_MUSIC_PATH, track.getPath());
                float startMs = ProjectCompat.getStartTimeMs(track);
                bundle.putFloat("musicStartMs", startMs);
            }

            bundle.putInt("height", project.getHeight());
            bundle.putInt("width", project.getWidth());

            return this;
        }

        /**
         * Fills the mission id from the session id and the file source, then music and dimensions
         * through setProject.
         */
        public Builder setSession(SessionClient session) {
            Project project = session.getProject();
            this.setMissionId(session.getId());
            this.setFileSource(project);
            return this.setProject(project);
        }

        /**
         * fileId, fileURL and videoId are put even when null, overwriting a value from setFileId.
         * videoURL is replaced only by a non-null local path.
         */
        public Builder setShareInfo(@Nullable ShareVideoInfo shareInfo) {
            if (null != shareInfo) {
                if (null != shareInfo.mLocalVideoPath) {
                    bundle.putString("videoURL", shareInfo.mLocalVideoPath);
                }
                bundle.putString(KEY_FILE_ID, shareInfo.fileId);
                bundle.putString(KEY_FILE_URL, shareInfo.fileUrl);

                bundle.putString(KEY_VIDEO_ID, shareInfo.videoId);
            }
            return this;
        }

        /**
         * The value from TPVideoUtil is divided by 1,000,000 and rounded to the nearest integer.
         * For example, 2,600,000 gives 2.6, which is stored as 3. This overwrites any earlier
         * setDuration value.
         */
        public Builder setVideoUrl(String videoUrl) {
            bundle.putString("videoURL", videoUrl);
            int duration = (int)Math.round((double)TPVideoUtil.getVideoDuration(videoUrl)/1000000d);
            bundle.putInt("duration", duration);
            return this;
        }

        /**
         * A null error keeps any earlier message. A non-null error whose getMessage() is null
         * stores null.
         */
        public Builder setError(Throwable error) {
            if (null != error) {
                bundle.putString("message", error.getMessage());
            }
            return this;
        }

        public Builder setDuration(int duration) {
            bundle.putInt("duration", duration);
            return this;
        }

        /**
         * The first video track decides when present: empty original path means record, otherwise
         * import. Without one, the first ImageTrack child decides the same way. With neither, the
         * result is import.
         */
        public Builder setFileSource(Project project) {
            String fileSource;

            Document document = project.getDocument();
            VideoTrack videoTrack = ProjectCompat.getVideoTrack(project, 0);
            if (null != videoTrack) {
                if (TextUtils.isEmpty(videoTrack.getOriginalPath())) {
                    fileSource = SOURCE_RECORD;
                }
                else {
                    fileSource = SOURCE_IMPORT;
                }
            }
            else {
                ImageTrack imageTrack = ProjectCompat.getFirstChildByType(document.getDocumentElement(),
                    ImageTrack.class);
                if (null != imageTrack && TextUtils.isEmpty(imageTrack.getOriginalPath())) {
                    fileSource = SOURCE_RECORD;
                }
                else {
                    fileSource = SOURCE_IMPORT;
                }
            }

            this.bundle.putString(KEY_FILE_SOURCE, fileSource);

            return this;
        }

        public Builder setMessage(String message) {
            this.bundle.putString("message", message);
            return this;
        }

        public Builder setFileId(String fileId) {
            this.bundle.putString(KEY_FILE_ID, fileId);
            return this;
        }

        public Builder setMissionId(String missionId) {
            this.bundle.putString(KEY_MISSION_ID, missionId);
            return this;
        }

        /**
         * Returns the builder's own Bundle, so later setter calls still change it.
         */
        public Bundle build() {
            return this.bundle;
        }
    }

    /**
     * A fresh RuntimeException is created only so the report carries a stack trace of this call
     * when there is no real error.
     */
    private static void reportError(Tracker tracker, @ErrorCode String errorCode, Intent intent) {
        reportError(tracker, errorCode, new RuntimeException(), intent);
    }

    private static void reportError(
        Tracker tracker, @ErrorCode String errorCode, Throwable error, Intent intent) {
        tracker.reportLazy(
            errorCode, "", error,
            () -> extrasToJson(intent));
    }

    /**
     * Every value is cast to Serializable, so a non-serializable extra makes this throw
     * ClassCastException. Null values pass the cast.
     */
    private static Map<String, Serializable> bundleToMap(@NonNull final Bundle bundle) {
        final Set<String> keys = bundle.keySet();
        final Map<String, Serializable> result = new HashMap<>(bundle.size());
        for (String key : keys) {
            result.put(key, (Serializable)bundle.get(key));
        }
        return result;
    }

    /**
     * An absent or empty mission id is reported as MISSING_SESSION_ID, but the extra is not
     * touched.
     */
    private static void validateMissionId(Intent intent, Tracker tracker) {
        final String missionId = intent.getStringExtra(KEY_MISSION_ID);
        if (TextUtils.isEmpty(missionId)) {
            reportError(tracker, "MISSING_SESSION_ID", intent);
        }
    }

    /**
     * Same flow as validateImageExtra, but with the video check and the extrasToJson payload.
     */
    private static void validateVideoExtra(@NonNull Intent intent, String key, @ErrorCode String errorCode, Tracker tracker) {
        final String value = intent.getStringExtra(key);
        if (TextUtils.isEmpty(value)) {
            return;
        }

        try {
            ensureValidVideo(value);
        }
        catch (Throwable e) {
            reportError(tracker, errorCode, e, intent);
            intent.removeExtra(key);
        }
    }

    /**
     * The bundle map is nested under "extras". An Intent with no extras yields an empty map, which
     * serializes to "{}".
     */
    private static Map<String, Object> buildExtrasMap(@NonNull final Intent intent) {
        Map<String, Object> map = new HashMap<>(1);
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            map.put("extras", bundleToMap(bundle));
        }
        return map;
    }

    /**
     * videoURL is checked as a video file and coverImage as an image file. Each is removed from
     * the Intent if it fails.
     */
    private static void validateVideoResult(Intent intent, Tracker tracker) {
        validateVideoExtra(intent, "videoURL", "INVALID_RESULT_VIDEO", tracker);
        validateImageExtra(intent, "coverImage", "INVALID_RESULT_VIDEO_POSTER", tracker);
    }

    /**
     * IMAGE_PATH is expected to hold a JSON array of Image objects. Text that fails to parse, or
     * parses to null, is ignored without a report. Null entries are skipped. Each bad path is
     * reported separately, and the extra is never removed, so one broken image in three gives one
     * report and the list stays as it was.
     */
    private static void validateImages(Intent intent, Tracker tracker) {
        final String value = intent.getStringExtra("IMAGE_PATH");
        if (TextUtils.isEmpty(value)) {
            return;
        }

        final Image[] images;
        try {
            images = JSON.parseObject(value, Image[].class);
        }
        catch (Throwable e) {
            return;
        }

        if (null == images) {
            return;
        }
        for (int index = 0; index < images.length; index++) {
            final Image image = images[index];
            if (null == image) {
                continue;
            }
            try {
                ensureValidImage(image.getPath());
            }
            catch (Throwable e) {
                reportError(tracker, "INVALID_RESULT_IMAGE", e, intent);
            }
        }
    }

    /**
     * isFile is false for both a missing path and a directory.
     */
    private static void ensureValidImage(String filePath) throws Throwable {
        final File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }

        // decode only the bounds to check the image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A file the decoder cannot read leaves non-positive sizes, so an unreadable or non-image
        // file fails here.
        if ((options.outWidth <= 0) || (options.outHeight <= 0)) {
            throw new RuntimeException("invalid image size: " + options.outWidth + "x" + options.outHeight);
        }
    }

    public static String getVideoUrl(Bundle extras) {
        return extras.getString("videoURL");
    }

    public static String getCoverImage(Bundle extras) {
        return extras.getString("coverImage");
    }

    /**
     * The file must exist as a regular file. A negative duration from MediaMetadataSupport is
     * rejected, while zero is accepted.
     */
    private static void ensureValidVideo(String filePath) throws Throwable {
        final File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }

        long duration = MediaMetadataSupport.getDuration(filePath);

        if (duration < 0) {
            throw new RuntimeException("invalid video duration: " + duration);
        }
    }

    /**
     * Serializes the map from buildExtrasMap with fastjson. It is used as the payload of error
     * reports.
     */
    static final String extrasToJson(Intent intent) throws Exception {
        return JSON.toJSONString(buildExtrasMap(intent));
    }

    /**
     * Builds the same JSON as extrasToJson. It is the payload used by validateImageExtra.
     */
    static final String extrasToJsonCopy(Intent intent) throws Exception {
        return JSON.toJSONString(buildExtrasMap(intent));
    }
}
