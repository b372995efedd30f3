/*
 * Reports user actions on the video recording page and the preview page to the analytics layer.
 * Nearly every method builds a fresh map from the TaopaiParams business fields, adds its own keys,
 * and sends it through TPUTUtil.commit for button clicks or TPUTUtil.sendCustomEvent for exposure
 * events. The static mState string, written by setState, is shared by every caller and copied into
 * many events under "state" and into page parameters by onPageParams, so setState has to run first
 * for the state to appear. Instance methods pass clip and media-format events on to methods
 * inherited from RecordPageTracker.
 */
package com.taobao.taopai.social;

import com.taobao.taopai.clip.TPClipManager;
import android.media.MediaFormat;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.media.AliMediaTrackUtils;
import com.taobao.taopai.business.ut.RecordPageTracker;
import com.taobao.taopai.business.util.TPUTUtil;

import java.util.Map;

/**
 * 前台录制埋点
 */
public class SocialRecordTracker extends RecordPageTracker {
    /**
     * Key used both in the page parameters built by onPageParams and in the per-event maps below.
     */
    public static final String KEY_STATE = "state";
    /**
     * Shared instance bound to the recorder page name and SPM_CNT through the constructor.
     */
    public static final SocialRecordTracker TRACKER = new SocialRecordTracker();
    /**
     * Static and public, so one value is shared by every caller; it is null until setState is
     * first called and then holds the decimal text of the last int passed in.
     */
    public static String mState;
    public static final String KEY_BIZ_TYPE = "biz_type";
    public static final String KEY_BIZ_SCENE = "biz_scene";
    public static final String KEY_BIZ_CODE = "biz_code";
    public static final String RECORDER_PAGE_NAME = "Page_VideoRecording";
    public static final String SPM_CNT = "a211fk.12543806";
    public static final String PREVIEW_PAGE_NAME = "Page_VideoPreview";
    public static final String PREVIEW_SPM_CNT = "a211fk.12474877";
    /**
     * Control type passed to every commit call in this class; exposure events go through
     * sendCustomEvent and take no control type.
     */
    public static final String CT_BUTTON = "Button";


    /**
     * Binds the parent tracker to the recorder page only; preview-page events do not use the
     * instance and pass PREVIEW_PAGE_NAME to TPUTUtil directly.
     */
    public SocialRecordTracker() {
        super(RECORDER_PAGE_NAME, SPM_CNT);
    }

    /**
     * String concatenation turns the int into text, e.g. 1 becomes "1" and -1 becomes "-1"; each
     * call overwrites the previous value for all callers, with no synchronization.
     */
    public static void setState(int state) {
        mState = state + "";
    }

    /**
     * Adds the state only when it is non-null and non-empty, so before setState the page
     * parameters leave the key out instead of carrying an empty value.
     */
    @Override
    protected void onPageParams(Map<String, String> params) {
        if (mState != null && !mState.equals("")) {
            params.put(KEY_STATE, mState);
        }
    }

    /****************************
     *****UT - 录制页面事件埋点*****
     ****************************/

    /**
     * 单页模式入口按钮点击
     */
    public static void commitButtonSampleMode(TaopaiParams params) {
        // Unlike most events here, this click carries only biz type and scene, with no mission id
        // or state.
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "ButtonSampleMode", params_);
    }

    /**
     * 单页模式入口按钮展现
     */
    public static void showButtonSampleMode(TaopaiParams params) {
        // Exposure event: sent as a custom event with a fixed event name instead of a button
        // click.
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.sendCustomEvent(RECORDER_PAGE_NAME, "Page_VideoRecording_Show-ButtonSampleMode", params_);
    }

    /**
     * Import click carries the current mState as read at call time, so it reflects the most recent
     * setState.
     */
    public static void trackImport(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "VideoRecording_Import", params_);
    }

    public static void trackToolItem(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "Tool_Item", params_);
    }

    /**
     * Delete, preview and confirm clicks carry the mission id but leave the state out.
     */
    public static void trackDelete(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "VideoRecording_Delete", params_);
    }

    public static void trackRecordPreview(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "RecordPreview", params_);
    }

    public static void trackConfirm(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "VideoRecording_Confirm", params_);
    }

    /**
     * 拍摄照片/视频的切换
     */
    public static void trackModeSwitch(TaopaiParams params) {
        // Guard needed because Integer.parseInt below throws NumberFormatException on null or
        // empty text; with no state set, no switch event is sent at all.
        if (mState == null || mState.equals("")) {
            return;
        }
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        // state 1 为拍照状态  state 0 以及 -1 均为视频录制状态
        String mode = "video";
        // Example: mState "1" gives "photo"; "0", "-1" or any other integer gives "video". mState
        // is public, so text that is not a number, assigned directly, would make parseInt throw.
        if (Integer.parseInt(mState) == 1) {
            mode = "photo";
        }
        params_.put("mode", mode);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "Switch", params_);
    }

    /**
     * Photo capture, speed, filter, magic tool, music and filter-slide clicks share one shape: biz
     * fields, mission id and the current state under "state".
     */
    public static void trackTakePicture(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "Recording_takePic", params_);
    }

    public static void trackSpeed(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "VideoRecording_Speed", params_);
    }

    /**
     * 滤镜
     */
    public static void trackRecordFilterEntry(TaopaiParams params) {
        // Uses the same control name "filterEntry" as trackPreviewFilterEntry; the two are told
        // apart only by page name.
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "filterEntry", params_);
    }

    public static void trackMagicTool(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "Tool_MagicTool", params_);
    }

    public static void trackMusic(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "VideoRecording_Music", params_);
    }

    public static void trackFilterSlide(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "Tool_FilterSlide", params_);
    }

    /**
     * Exposure of sample selection, sent as a custom event without the state.
     */
    public static void showSampleSelect(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.sendCustomEvent(RECORDER_PAGE_NAME, "Page_VideoRecording_Show-SampleSelect", params_);
    }

    /**
     * Closing the sample video is a click on the recorder page and carries no state.
     */
    public static void trackCloseSampleVideo(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "CloseSampleVideo", params_);
    }

    /**
     * 预览页“切片”事件
     */
    public static void trackPreviewCut(TaopaiParams params) {
        // Preview-page events pass PREVIEW_PAGE_NAME, so they are attributed to the preview page
        // even though the instance is bound to the recorder page; none of them include the state.
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.commit(PREVIEW_PAGE_NAME, CT_BUTTON, "cut", params_);
    }

    /**
     * 预览页“音乐”事件
     */
    public static void trackPreviewMusic(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.commit(PREVIEW_PAGE_NAME, CT_BUTTON, "music", params_);
    }

    /**
     * 预览页“特效包”事件
     */
    public static void trackPreviewDuang(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.commit(PREVIEW_PAGE_NAME, CT_BUTTON, "duang", params_);
    }

    /**
     * 预览页“下一步”事件
     */
    public static void trackPreviewNext(TaopaiParams params, Map<String, String> templateParams) {
        // The base keys go in first and templateParams is merged after them, so a template entry
        // with the same key, such as "missionID", replaces the base value.
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.putAll(templateParams);
        TPUTUtil.commit(PREVIEW_PAGE_NAME, CT_BUTTON, "next", params_);
    }

    /**
     * “SampleSegment_full” / “SampleSegment_null” 事件
     */
    public static void trackSampleSegment(TaopaiParams params, boolean segmentFull, String templateId, int status) {
        // Carries the template id and the switch status but no mission id; status is sent as its
        // decimal text, e.g. 1 becomes "1".
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("template_id", templateId);
        params_.put("segment_switch", String.valueOf(status));
        // The button name is chosen by segmentFull: true sends "SampleSegment_full", false keeps
        // "SampleSegment_null"; both use the same parameters.
        String buttonName = "SampleSegment_null";
        if (segmentFull) {
            buttonName = "SampleSegment_full";
        }
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, buttonName, params_);
    }

    /**
     * 预览页滤镜
     */
    public static void trackPreviewFilterEntry(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.commit(PREVIEW_PAGE_NAME, CT_BUTTON, "filterEntry", params_);
    }

    public static void trackPreviewCover(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        TPUTUtil.commit(PREVIEW_PAGE_NAME, CT_BUTTON, "cover", params_);
    }

    /**
     * Pose exposure also sends the biz code and onionFittingScene under "ugc_scene"; the literal
     * "biz_code" is the same key as KEY_BIZ_CODE.
     */
    public static void showPose(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("biz_code", params.bizCode);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);
        params_.put("ugc_scene", params.onionFittingScene);
        TPUTUtil.sendCustomEvent(RECORDER_PAGE_NAME, "Page_VideoRecording_Show-Pose", params_);
    }

    /**
     * Click counterpart of showPose with the same keys minus the mission id.
     */
    public static void trackPose(TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("biz_code", params.bizCode);
        params_.put(KEY_STATE, mState);
        params_.put("ugc_scene", params.onionFittingScene);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "Pose", params_);
    }

    public static void trackItemIdsInvalid(TaopaiParams params) {
        // Goes through AliMediaTrackUtils instead of TPUTUtil, passing each field as one
        // "key=value" string; e.g. bizType "abc" gives "biz_type=abc", and a null field is
        // formatted by String.format as "null".
        AliMediaTrackUtils.commitEvent(RECORDER_PAGE_NAME, 19999, "ItemIdsInvalid", null, null,
                String.format("%s=%s", KEY_BIZ_TYPE, params.bizType),
                String.format("%s=%s", KEY_BIZ_SCENE, params.bizScene),
                String.format("%s=%s", KEY_BIZ_CODE, params.bizCode),
                String.format("%s=%s", "itemIds", params.itemIds),
                String.format("%s=%s", "itemId", params.itemId)
        );
    }

    /**
     * The recorder's frame value is remapped before sending; the state key carries mState as
     * usual.
     */
    public static void trackFrame(int alright, TaopaiParams params) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);

        // Mapping: 2 sends "2", 1 sends "1", 4 sends "0", 8 sends "3"; any other value leaves
        // Frameswitch out but the event is still committed.
        switch (alright) {
            case 2:
                params_.put("Frameswitch", "2");
                break;
            case 1:
                params_.put("Frameswitch", "1");
                break;
            case 4:
                params_.put("Frameswitch", "0");
                break;
            case 8:
                params_.put("Frameswitch", "3");
                break;
        }

        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "VideoRecording_Frame", params_);
    }

    public static void trackTime(TaopaiParams params, int time) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        // The value sent is 1 minus time: time 0 sends "1", time 1 sends "0", and a value such as
        // 3 would send "-2", since the range is not checked.
        params_.put("Countdownswitch", String.valueOf(1 - time));
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "VideoRecording_Time", params_);
    }

    public static void trackLight(TaopaiParams params, int isOpen) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("light_switch", String.valueOf(isOpen));
        // The state key is filled with isOpen rather than mState, so this event never reports the
        // recording state; e.g. isOpen 1 sends "1" for both light_switch and state.
        params_.put(KEY_STATE, String.valueOf(isOpen));
        params_.put("missionID", params.missionId);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "VideoRecording_Light", params_);
    }

    public static void trackCameraLens(TaopaiParams params, int position) {
        // Only position 1 counts as front; e.g. position 1 sends cameralens "0", while 0 or any
        // other value sends "1".
        boolean frontCamera = 1 == position;
        //给UT回传的是是否是后置
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put("cameralens", frontCamera ? "0" : "1");
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "VideoRecording_CameraLens", params_);
    }

    /**
     * Follow-sample click carries the template id and leaves the state out.
     */
    public static void trackSampleFollow(TaopaiParams params, String templateId) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put("template_id", templateId);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "SampleFollow", params_);
    }

    /**
     * Exposure counterpart of trackSampleFollow with the same keys, sent as a custom event.
     */
    public static void showSampleMode(TaopaiParams params, String templateId) {
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put("template_id", templateId);
        TPUTUtil.sendCustomEvent(RECORDER_PAGE_NAME, "Page_VideoRecording_Show-SampleMode", params_);
    }

    /**
     * Forwards an audio format configuration failure, together with its cause, to the inherited
     * mediaFormatFailure.
     */
    public void onAudioConfigureFailed(MediaFormat format, Throwable cause) {
        mediaFormatFailure(format, cause);
    }

    /**
     * A clip starts recording.
     */
    public void onRecordStart(TaopaiParams params) {
        // Declared on the instance but reads only the static mState and static TPUTUtil, so
        // calling it on TRACKER or on any other instance gives the same event.
        Map<String, String> params_ = new TPUTUtil.CommonMap<String, String>();
        params_.put(KEY_BIZ_TYPE, params.bizType);
        params_.put(KEY_BIZ_SCENE, params.bizScene);
        params_.put("missionID", params.missionId);
        params_.put(KEY_STATE, mState);
        TPUTUtil.commit(RECORDER_PAGE_NAME, CT_BUTTON, "VideoRecording_Start", params_);
    }

    /**
     * A clip was recorded: its length and the pause are reported.
     */
    public void onClipRecorded(TPClipManager clipManager, TaopaiParams params) {
        // Segment time is reported first, from the clip manager, and the pause second, from the
        // business params; neither call depends on mState.
        trackSegmentTime(clipManager);
        trackRecordingPaused(params);
    }
}
