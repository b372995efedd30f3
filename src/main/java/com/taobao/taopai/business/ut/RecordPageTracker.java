/*
 * Records analytics events for the video recording page. Each track method fills a
 * TPUTUtil.CommonMap of strings and passes it to one of three places: TPUTUtil.commit as a button
 * event, TPUTUtil.sendCustomEvent as an exposure event, or an inherited ActivityTracker helper.
 * Most methods that take TaopaiParams copy the same four fields, bizType, bizScene, umiMissionId
 * as umiPubSession and missionId, so these events carry the business context. The class declares
 * no instance fields of its own, so its methods can be called in any order. Only
 * trackRecordingConfirm reads clip and project state to summarize a finished recording, and a few
 * methods just log failures.
 */
package com.taobao.taopai.business.ut;

import android.media.MediaFormat;
import android.support.annotation.NonNull;

import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.request.recordtag.TagInfo;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.clip.TPClipManager;
import com.taobao.taopai.clip.TPVideoBean;
import com.taobao.taopai.common.TPAdapterInstance;
import com.taobao.taopai.logging.Log;
import com.taobao.tixel.dom.v1.StickerTrack;

import java.io.File;
import java.util.Map;

public class RecordPageTracker extends ActivityTracker {

    /**
     * Passed to the superclass as this page's spm code, and also written as spm-cnt into the
     * confirm event.
     */
    public static final String RECORD_SPM_CNT = "a211fk.13204005";
    public static final String PROBLEM_SPM_CNT = "a211fk.10471546";
    /**
     * Shared instance for callers; the public constructor still allows other instances with the
     * same page name and spm code.
     */
    public static final RecordPageTracker TRACKER = new RecordPageTracker();

    private static final String TAG = "VideoRecord";

    public RecordPageTracker() {
        super("Page_VideoRecording", RECORD_SPM_CNT);
    }

    /**
     * Lets subclasses reuse these methods under another page name and spm code, but events that
     * call TPUTUtil directly still name the recording page, because their page strings are
     * literals here.
     */
    protected RecordPageTracker(String pageName, String spmCnt) {
        super(pageName, spmCnt);
    }

    /**
     * Delegates to the inherited sendButtonHit, which receives the TaopaiParams itself rather than
     * a prepared map.
     */
    public void trackEmojiEntry(@NonNull TaopaiParams params) {
        sendButtonHit("VideoRecording_Emoji", params);
    }

    /**
     * Sent through commit under page name Page_VideoRecording, while most button events here use
     * VideoRecording; trackEmojiExposure sends the same keys through sendCustomEvent.
     */
    public void trackEmojiSelected(String emojiID, String Emojiclassify, @NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("EmojiID", emojiID);
        parames.put("Emojiclassify", Emojiclassify);
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.commit("Page_VideoRecording", "Button", "VideoRecording_EmojiSelected",
                parames);
    }

    public void trackEmojiExposure(String emojiID, String Emojiclassify, @NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("EmojiID", emojiID);
        parames.put("Emojiclassify", Emojiclassify);
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.sendCustomEvent("Page_VideoRecording", "Page_VideoRecording_VideoRecording_EmojiExposure", parames);
    }

    /**
     * Pairs an emoji id with an item id; trackEmojiItemClick sends the same keys as a button
     * event.
     */
    public void trackEmojiItemExposure(String emoji_id, String item_id, @NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("EmojiID", emoji_id);
        parames.put("itemID", item_id);
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.sendCustomEvent("Page_VideoRecording", "Page_VideoRecording_Emoji_item_Exposure", parames);
    }

    public void trackEmojiItemClick(String emoji_id, String item_id, @NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("EmojiID", emoji_id);
        parames.put("itemID", item_id);
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.commit("VideoRecording", "Button", "Emoji_item_click", parames);
    }

    /**
     * Same keys as trackBeautyClick; only the event name, FaceBeauty or Beauty, tells the two
     * apart.
     */
    public void trackFaceBeautyClick(String type, @NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("type", type);
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.commit("VideoRecording", "Button", "FaceBeauty", parames);
    }

    public void trackBeautyClick(String type, @NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("type", type);
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.commit("VideoRecording", "Button", "Beauty", parames);
    }

    /**
     * Static, so it works without the tracker instance; uid is the login adapter's user id, or
     * left empty when no login adapter is installed.
     */
    public static void trackHomeClick() {
        Map<String, String> params = new TPUTUtil.CommonMap<>();
        String userId = "";
        if (TPAdapterInstance.loginAdapter != null) {
            userId = TPAdapterInstance.loginAdapter.getUserId();
        }
        params.put("uid", userId);
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_Home", params);
    }

    /**
     * Sends an empty CommonMap rather than null when there is nothing to report.
     */
    public void trackFilterEntryClick() {
        TPUTUtil.commit("VideoRecording", "Button", "filterEntry", new TPUTUtil.CommonMap<String, String>());
    }

    public void trackMusicClick() {
        sendButtonClick("VideoRecording_Music");
    }

    public void trackMusicEdit(@NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.commit("VideoRecording", "Button", "Musicedit", parames);
    }

    /**
     * Takes no TaopaiParams, so only the music id and its category are sent.
     */
    public void trackUseMusic(String musicId, String musicClassify) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("MusicID", musicId);
        parames.put("Musicclassify", musicClassify);
        TPUTUtil.commit("VideoRecording", "Button", "UseMusic", parames);
    }

    /**
     * Shares the event name Filter_Click with trackFilterNameClick, which sends FilterName without
     * the business fields.
     */
    public void trackFilterClick(String filtername, @NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("FilterName", filtername);
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.commit("VideoRecording", "Button", "Filter_Click", parames);
    }

    public void trackModeSwitch(String mode_value) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("mode", mode_value);
        TPUTUtil.commit("VideoRecording", "Button", "Switch", parames);
    }

    /**
     * Exposure events go through sendCustomEvent with a full custom event name instead of a button
     * name.
     */
    public void trackFaceBeautyExposure(@NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.sendCustomEvent("Page_VideoRecording", "Page_VideoRecording_FaceBeauty_Exposure", parames);
    }

    public void trackBeautyExposure(@NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);
        TPUTUtil.sendCustomEvent("Page_VideoRecording", "Page_VideoRecording_Beauty_Exposure", parames);
    }

    public void trackFilterExposure(@NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);
        TPUTUtil.sendCustomEvent("Page_VideoRecording", "Page_VideoRecording_Filter_Exposure", parames);
    }

    public void trackReturnClick() {
        sendButtonClick("VideoRecording_Return");
    }

    /**
     * Unlike most methods here, params may be null; the event is then sent with no channel key,
     * and otherwise channel is bizScene.
     */
    public void trackReturnWithChannel(TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        if (null != params) {
            parames.put("channel", params.bizScene);
        }
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_Return", parames);
    }

    public void trackDeleteClick() {
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_delete", new TPUTUtil.CommonMap<String, String>());
    }

    /**
     * State 1 marks a start and trackRecordingPaused sends 0 under the same
     * VideoRecording_Recording name, so the state value is what separates the two.
     */
    public void trackRecordingStart(TPClipManager tpClipManager, @NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("state", "1");
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_Recording", parames);
    }

    public void trackRecordingPaused(@NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("state", "0");
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_Recording", parames);
    }

    /**
     * Also uses VideoRecording_Recording but carries segment_time instead of state; a null clip
     * manager reports 0, otherwise the last clip's duration from getLastClipDuration.
     */
    public void trackSegmentTime(TPClipManager tpClipManager) {
        Map<String, String> params = new TPUTUtil.CommonMap<>();
        long segment_time = tpClipManager != null ? tpClipManager.getLastClipDuration() : 0;
        params.put("segment_time", String.valueOf(segment_time));
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_Recording", params);
    }

    public void trackSpeedChange(int speedLevel, @NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        // Integer addition runs before string concatenation, so the level is shifted by two:
        // speedLevel 0 gives "2", -1 gives "1" and 2 gives "4".
        parames.put("variable", 2 + speedLevel + "");
        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_Speed", parames);
    }

    /**
     * Summarizes the finished recording; clipManager and project may each be null, and a null one
     * skips only the fields taken from it.
     */
    public void trackRecordingConfirm(TPClipManager clipManager, Project project, @NonNull TaopaiParams params) {
        // Starts from the music map built from params and the project's music; later puts replace
        // any value already stored under the same key.
        Map<String, String> parames = TPUTUtil.buildMusicParams(params, ProjectCompat.getMusic(project));
        parames.put("spm-cnt", RECORD_SPM_CNT);
        if (clipManager != null) {
            // size is the number of recorded clips, and record_time below is the clip manager's
            // total duration.
            parames.put("size", clipManager.getClips().size() + "");
        }
        if (project != null) {
            if (ProjectCompat.getFace(project) != null) {
                parames.put("face", ProjectCompat.getFace(project).name);
            }

            parames.put("FilterName", ProjectCompat.getFilterName(project));
            parames.put("variable", String.valueOf(ProjectCompat.getSpeedLevel(project)));
            StickerTrack emojiTrack = ProjectCompat.getStickerTrack(project);
            if (emojiTrack != null) {
                // EmojiID comes from the sticker in the project's sticker track, and is added only
                // when the project has such a track.
                parames.put("EmojiID", ProjectCompat.getSticker(emojiTrack).tid);
            }
        }

        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        if (clipManager != null) {
            parames.put("record_time", String.valueOf(clipManager.getDuration()));
        }

        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_Confirm", parames);
    }

    /**
     * Only logs under the VideoRecording tag; no analytics event is sent.
     */
    public void onMediaJoinError(Throwable cause) {
        Log.e(TAG, "onMediaJoinError", cause);
    }

    /**
     * Sends the same button event as trackCancelButtonClick.
     */
    public void trackCancelClick() {
        sendButtonClick("VideoRecording_Cancel");
    }

    public void trackCancelButtonClick() {
        sendButtonClick("VideoRecording_Cancel");
    }

    /**
     * isClose true reports Countdownswitch 0 and false reports 1; trackLightSwitch uses the same
     * mapping for state.
     */
    public void trackCountdownSwitch(boolean isClose) {
        Map<String, String> params = new TPUTUtil.CommonMap<>();
        params.put("Countdownswitch", isClose ? "0" : "1");
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_Time", params);
    }

    public void trackFilterNameClick(String filterName) {
        Map<String, String> params = new TPUTUtil.CommonMap<>();
        params.put("FilterName", filterName);
        TPUTUtil.commit("VideoRecording", "Button", "Filter_Click", params);
    }

    public void trackFilterContentExposure(String filterName) {
        Map<String, String> params = new TPUTUtil.CommonMap<>();
        params.put("FilterName", filterName);
        TPUTUtil.sendCustomEvent("Page_VideoRecording", "Page_VideoRecording_Filter_content_Exposure", params);
    }

    public void trackLightSwitch(boolean isClose) {
        Map<String, String> params = new TPUTUtil.CommonMap<>();
        params.put("state", isClose ? "0" : "1");
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_Light", params);
    }

    /**
     * Maps the code to the reported value: 4 gives "0", 1 gives "1", 2 gives "2" and 8 gives "3";
     * any other code still sends the event, but with no Frameswitch key.
     */
    public void trackFrameSwitch(int which) {
        Map<String, String> params = new TPUTUtil.CommonMap<>();
        switch (which) {
            case 4: {
                params.put("Frameswitch", "0");
                break;
            }
            case 1: {
                params.put("Frameswitch", "1");
                break;
            }
            case 2: {
                params.put("Frameswitch", "2");
                break;
            }
            case 8: {
                params.put("Frameswitch", "3");
                break;
            }

        }
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_Frame", params);
    }

    /**
     * Only value 1 counts as the front camera and reports cameralens 0; every other value reports
     * 1.
     */
    public void trackCameraLensSwitch(int value) {
        boolean isFrontCamera = 1 == value;
        Map<String, String> params = new TPUTUtil.CommonMap<>();
        params.put("cameralens", isFrontCamera ? "0" : "1");
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_CameraLens", params);
    }

    /**
     * tagInfo must be non-null, since its tag and desc fields are read directly to fill tagId and
     * tagName.
     */
    public void trackTagSwitch(TagInfo tagInfo, @NonNull TaopaiParams params) {
        Map<String, String> parames = new TPUTUtil.CommonMap<>();
        parames.put("tagId", tagInfo.tag);
        parames.put("tagName", tagInfo.desc);

        parames.put("biz_type", params.bizType);
        parames.put("biz_scene", params.bizScene);
        parames.put("umiPubSession", params.umiMissionId);
        parames.put("missionID", params.missionId);

        TPUTUtil.commit("VideoRecording", "Button", "SwitchTag", parames);
    }

    /**
     * AR template exposure is sent through commit as a button event, unlike the emoji and filter
     * exposures, which use sendCustomEvent.
     */
    public void trackArTemplateExposure(String arTempId) {
        Map<String, String> params = new TPUTUtil.CommonMap<>();
        params.put("TemplateID", arTempId);
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_ARExposure", params);
    }

    public void trackArTemplateSelected(String arTempId) {
        Map<String, String> params = new TPUTUtil.CommonMap<>();
        params.put("TemplateID", arTempId);
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_ARSelected", params);
    }

    public void trackShowTagClick() {
        TPUTUtil.commit("VideoRecording", "Button", "ShowTag", new TPUTUtil.CommonMap<String, String>());
    }

    public void trackArClick() {
        sendButtonClick("VideoRecording_AR");
    }

    public void trackImportClick() {
        sendButtonClick("VideoRecording_Import");
    }

    public void trackMoreClick() {
        TPUTUtil.commit("VideoRecording", "Button", "VideoRecording_More", new TPUTUtil.CommonMap<String, String>());
    }

    public void trackMediaFormatFailure(MediaFormat mediaFormat, Throwable throwable) {

    }

    /**
     * Reports through MediaModuleTracker.TRACKER.onAudioCaptureNotReady; this class sends no event
     * of its own here.
     */
    public void trackMediaModuleClick() {
        MediaModuleTracker.TRACKER.onAudioCaptureNotReady();
    }

    public void trackCorruptedMedia(@NonNull TPVideoBean batchBean) {
        // The description is passed as a lambda, so it is built only if sendErrorEvent calls it,
        // and its checked exception goes to that caller.
        sendErrorEvent("ERROR_CORRUPTED_MEDIA_FILE", null, () -> describeVideoBean(batchBean));
    }

    /**
     * Reads the file length from disk; File.length returns 0 for a missing file, so a missing clip
     * shows as flen=0 next to its path, duration and speed.
     */
    static final String describeVideoBean(TPVideoBean bean) throws Exception {
        long flen = new File(bean.videoPath).length();
        return String.format("path=%s flen=%d dur=%d speed=%f", bean.videoPath, flen, bean.duration, bean.getSpeed());
    }

    /**
     * The microphone could not be set up in the given format.
     */
    public void mediaFormatFailure(MediaFormat format, Throwable cause) {
        Log.e(TAG, "audio format failure: " + format, cause);
    }

    /**
     * A recorded clip is missing or unreadable when the clips are merged.
     */
    public void newCorruptedTrack(TPVideoBean clip) {
        // clip must be non-null because its videoPath is read for the message; only the path is
        // logged, with no cause.
        Log.e(TAG, "corrupted clip: " + clip.videoPath);
    }
}
