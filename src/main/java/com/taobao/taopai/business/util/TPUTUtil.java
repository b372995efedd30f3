/*
 * Builds analytics hits for the video recording, editing, music, template, goods and publishing
 * screens and sends them through the UTAnalytics default tracker. Nested static classes group the
 * helpers by screen. Each helper fills a CommonMap, which starts with a biz_scene entry taken from
 * defaultBizScene, and hands it to commit or commitButton for control hits or to sendCustomEvent
 * for custom events. Page-level helpers call updatePageName and then updatePageProperties on an
 * Activity, so the properties attach to the page name just set. buildMusicParams, buildBaseParams
 * and buildEffectString turn TaopaiParams and Project content into string properties, and FaceSwap
 * keeps static start timestamps so that an end call can report elapsed milliseconds.
 */
package com.taobao.taopai.business.util;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.statistic.CT;
import com.taobao.taopai.business.beautysticker.json.FilterRes1;
import com.taobao.taopai.business.common.model.TaopaiParams;
import com.taobao.taopai.business.edit.effect.EffectRes;
import com.taobao.taopai.business.module.upload.GoodsListItemModel;
import com.taobao.taopai.business.music2.request.list.MusicInfo;
import com.taobao.taopai.business.project.Project;
import com.taobao.taopai.business.project.ProjectCompat;
import com.taobao.taopai.business.record.model.VideoInfo;
import com.taobao.taopai.business.share.PublishModel;
import com.taobao.taopai.common.TPAdapterInstance;
import com.taobao.taopai.utils.TPAppMonitorUtil;
import com.taobao.taopai.utils.TPLogUtils;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.v1.AudioTrack;
import com.taobao.tixel.dom.v1.EffectTrack;
import com.taobao.tixel.dom.v1.StickerTrack;
import com.taobao.tixel.dom.v1.Track;
import com.taobao.tixel.dom.v1.TrackGroup;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so callers never create an instance. Mutable state lives in
 * defaultBizScene, the non-final USER_ID and TEMPLATE_ID keys and the two FaceSwap timestamps, and
 * it is shared by every caller in the process.
 */
public class TPUTUtil {

    /**
     * Base for numeric error codes. VideoShare adds 1 to it, so ERROR_NULL_VIDEO_COVER_SOURCE_PATH
     * is 0x10001, which is 65537.
     */
    static final int ERROR_BASE = 0x10000;

    /**
     * Property keys shared by the template, home and select helpers. Some helpers write the
     * literal "userId" or "templet_id" instead, and those produce the same map keys as these
     * fields.
     */
    private static String USER_ID = "userId";
    private static String TEMPLATE_ID = "templet_id";

    /**
     * Read only inside the CommonMap constructor. Assigning it affects maps built afterwards, not
     * maps that already exist, and until something assigns it every hit carries an empty
     * biz_scene.
     */
    public static String defaultBizScene = "";

    /**
     * spm-cnt values. PUBLISH_SPM_CNT and EDIT_SPM_CNT are written under the "spm-cnt" key by the
     * share, publish, preview and next helpers below.
     */
    public static final String VIDEO_CLASS_MUSIC_SPM_CNT = "a211fk.12543974";
    public static final String VIDEO_MUSIC_SPM_CNT = "a211fk.10471557";
    public static final String PUBLISH_SPM_CNT = "a211fk.10471558";
    public static final String IMPORT_VIDEO_SPM_CNT = "a211fk.12544057";
    public static final String EDIT_SPM_CNT = "a2141.9076461";
    /**
     * An immutable empty map for hits with no extra properties. commit only reads it through
     * putAll into a fresh CommonMap, so it is never written to.
     */
    private static final Map<String, String> EMPTY_PARAMS = Collections.emptyMap();

    /**
     * A HashMap of strings that each helper builds per hit. The constructor puts biz_scene first,
     * so a later put of "biz_scene" by a caller or by putAll replaces the default. Keys such as
     * "bizScene" are different keys, so a map can carry both spellings side by side.
     */
    public static class CommonMap<K, V> extends HashMap<String, String> {
        public CommonMap() {
            super();
            put("biz_scene", defaultBizScene);
        }
    }

    public static class TestUt {
        /**
         * Uses a fixed 100 ms threshold, which is also sent as currentThreshold. For example, a
         * duration of 80 gives isMistakenPress "true", while 100 or 250 gives "false", because the
         * test is strictly below 100.
         */
        public static void trackRecordStopPress(final long duration) {
            final TPUTUtil.CommonMap<String, String> params = new TPUTUtil.CommonMap<String, String>();
            if (duration < 100) {
                params.put("isMistakenPress", "true");
            } else {
                params.put("isMistakenPress", "false");
            }
            params.put("currentThreshold", "100");
            commit("VideoRecording", "Button", "VideoRecording_onRecordStopPress", params);
        }
    }

    /**
     * Reports the shop album entry twice over: sendCustomEvent records it as an exposure and
     * trackShopAlbumClick below records it as a Button control hit, both under page "Page_Index"
     * and control "ShopAlbum".
     */
    public static void trackShopAlbumExposure() {
        final CommonMap<String, String> param = new CommonMap<>();
        sendCustomEvent("Page_Index", "ShopAlbum", param);
    }

    public static void trackShopAlbumClick() {
        final CommonMap<String, String> param = new CommonMap<>();
        commitButton("Page_Index", "ShopAlbum", param);
    }

    /**
     * The two-argument commit sends a Button hit whose only property is the default biz_scene.
     * "VideoRecording" becomes page "Page_VideoRecording".
     */
    public static void trackCountdownClick() {
        commit("VideoRecording", "VideoRecording_Countdown");
    }

    public static void trackRecordPreviewClick() {
        commit("VideoRecording", "VideoRecording_Preview");
    }

    public static void trackRecordDeleteClick() {
        commit("VideoRecording", "VideoRecording_Delete");
    }

    /**
     * Template edit hits. "TempletEdit" is prefixed by commit to "Page_TempletEdit", the same name
     * that updateTempletPage assigns to the page.
     */
    public static void trackSubtitleEdit() {
        commit("TempletEdit", "Edit_Subtitle");
    }

    public static void trackSubtitleEditError() {
        commit("TempletEdit", "Edit_Subtitle_Error");
    }


    public static void trackEmpty() {
    }

    /**
     * Every VideoWatch helper in this block passes "VideoWatch", which commit turns into
     * "Page_VideoWatch". That is the same page as VideoEdit.PAGE, so hits from both groups land
     * together.
     */
    public static void trackMusicAddClick() {
        final CommonMap<String, String> param = new CommonMap<>();
        commit("VideoWatch", "Button", "VideoWatch_MusicAdd", param);
    }

    public static void trackVoiceMusicClick() {
        final CommonMap<String, String> param = new CommonMap<>();
        commit("VideoWatch", "Button", "VideoWatch_Voicemusic", param);
    }

    public static void trackReplaceMusicClick() {
        final CommonMap<String, String> param = new CommonMap<>();
        commit("VideoWatch", "Button", "VideoWatch_Replacemusic", param);
    }

    public static void trackCutDeleteClick() {
        final CommonMap<String, String> param = new CommonMap<>();
        commit("VideoWatch", "Button", "VideoWatch_Cutdelete", param);
    }

    public static void trackWatchSubtitleClick() {
        final CommonMap<String, String> param = new CommonMap<>();
        commit("VideoWatch", "Button", "VideoWatch_Subtitle", param);
    }

    public static void trackWatchMusicClick() {
        final CommonMap<String, String> param = new CommonMap<>();
        commit("VideoWatch", "Button", "VideoWatch_Music", param);
    }

    public static void trackDuangClick() {
        final CommonMap<String, String> param = new CommonMap<>();
        commit("VideoWatch", "Button", "VideoWatch_Duang", param);
    }

    public static void trackWatchFilterClick() {
        final CommonMap<String, String> param = new CommonMap<>();
        commit("VideoWatch", "Button", "VideoWatch_Filter", param);
    }

    public static void trackCutClick() {
        final CommonMap<String, String> param = new CommonMap<>();
        commit("VideoWatch", "Button", "VideoWatch_Cut", param);
    }

    /**
     * Times face detection and synthesis with uptime millisecond stamps. A stamp of 0 means that
     * phase is not running, which is why the end and stop calls below return early on 0.
     */
    public static class FaceSwap {

        /**
         * Static, so only one detection and one synthesis can be timed at a time across the whole
         * process. A second begin call replaces the earlier stamp.
         */
        private static long distinguishStartTime;
        private static long synthesisStartTime;

        public static void onSwapError(Throwable error) {
            beginDistinguish();
            stopSynthesis();
        }

        public static void onSwapFailure(Exception error) {
        }

        /**
         * Marks the start of shooting. It sends a hit with no properties and touches neither
         * timestamp.
         */
        public static void trackBeginShot() {
            commit("VideoChange", "VideoBeginShot");
        }

        /**
         * Overwrites any running stamp, so calling it twice restarts the measurement from the
         * second call. restartDistinguish relies on this.
         */
        static void beginDistinguish() {
            distinguishStartTime = SystemClock.uptimeMillis();
            commit("VideoChange", "VideoBeginDistinguish");
        }

        /**
         * Reports elapsed milliseconds and clears the stamp so that a repeated end call sends
         * nothing. For example, a start of 1000 and a current value of 3500 send times "2500".
         */
        static void endDistinguish() {
            if (0 == distinguishStartTime) {
                return;
            }
            long current = SystemClock.uptimeMillis();
            long start = distinguishStartTime;
            distinguishStartTime = 0;
            final CommonMap<String, String> params = new CommonMap<String, String>();
            params.put("times", ((current - start) + ""));
            commitButton("VideoChange", "VideoEndDistinguish", params);
        }

        /**
         * Begins timing synthesis. The stamp is later consumed by endSynthesis or cleared by
         * stopSynthesis.
         */
        static void beginSynthesis() {
            synthesisStartTime = SystemClock.uptimeMillis();
            commit("VideoChange", "VideoBeginSynthesis");
        }

        /**
         * Reports that synthesis stopped without a duration. It sends only when a stamp is set,
         * then clears the stamp.
         */
        static void stopSynthesis() {
            if (0 == synthesisStartTime) {
                return;
            }
            synthesisStartTime = 0;
            commit("VideoChange", "VideoStopSynthesis");
        }

        /**
         * Sends now minus the stored stamp as "times", then clears the stamp. A stopSynthesis call
         * after this therefore sends nothing.
         */
        public static void endSynthesis() {
            long current = SystemClock.uptimeMillis();
            long start = synthesisStartTime;
            synthesisStartTime = 0;
            final CommonMap<String, String> params = new CommonMap<String, String>();
            params.put("times", ((current - start) + ""));
            commitButton("VideoChange", "VideoEndSynthesis", params);
        }

        /**
         * Sends the chosen bridge id as a Button hit on page "Page_VideoChange".
         */
        public static void trackChoice(final String bridgeId) {
            final CommonMap<String, String> params = new CommonMap<String, String>();
            params.put("bridge_id", bridgeId);
            commitButton("VideoChange", "VideoChoice", params);
        }

        /**
         * Ends detection before starting synthesis, so the detection duration is sent before the
         * synthesis timer begins.
         */
        public static void switchToSynthesis() {
            endDistinguish();
            beginSynthesis();
        }

        public static void restartDistinguish() {
            beginDistinguish();
        }

        /**
         * Closes both phases. Detection sends its duration if it was running, and synthesis sends
         * only a stop hit if it was running.
         */
        public static void finishSwap() {
            endDistinguish();
            stopSynthesis();
        }

        /**
         * Sets the page name first so that the properties attach to "Page_VideoRecording". The
         * properties start from the query parameters of params.uri through buildBaseParams.
         * biztype is added only when params is non-null, and the user id is added only when a
         * login adapter is present.
         */
        public static void updateRecordingPage(Activity activity, TaopaiParams params) {
            TPUTUtil.updatePageName(activity, "Page_VideoRecording");
            final CommonMap<String, String> commonMap = TPUTUtil.buildBaseParams(params);
            if (params != null) {
                commonMap.put("biztype", params.bizType);
            }
            commonMap.put("spm-cnt", "a211iz.11439306");
            if (TPAdapterInstance.loginAdapter != null) {
                commonMap.put(TPUTUtil.USER_ID, TPAdapterInstance.loginAdapter.getUserId());
            }
            TPUTUtil.updatePageProperties(activity, commonMap);
        }

        public static void onActivityPause(Activity activity) {
        }
    }

    /**
     * Music list hits for page "Page_VideoMusic". Each helper sends the music id and class, plus
     * biz type, scene and mission ids when params is non-null. When params is null only the
     * default biz_scene remains. The params.bizScene value replaces that default because it is put
     * under the same key.
     */
    public static class SelectMusic {
        public static void trackMusicSelected(String musicId, String musicClass, String page, TaopaiParams params) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("Musicclassify", musicClass);
            commonMap.put("MusicID", musicId);
            commonMap.put("page", page);
            if (params != null) {
                commonMap.put("biz_type", params.bizType);
                commonMap.put("biz_scene", params.bizScene);
                commonMap.put("umiPubSession", params.umiMissionId);
                commonMap.put("missionID", params.missionId);
            }
            TPUTUtil.commitButton("VideoMusic", "MusicSelected", commonMap);
        }

        public static void trackAuditions(String musicId, String musicClass, String page, TaopaiParams params) {
            //试听
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("Musicclassify", musicClass);
            commonMap.put("MusicID", musicId);
            commonMap.put("page", page);
            if (params != null) {
                commonMap.put("biz_type", params.bizType);
                commonMap.put("biz_scene", params.bizScene);
                commonMap.put("umiPubSession", params.umiMissionId);
                commonMap.put("missionID", params.missionId);
            }
            TPUTUtil.commitButton("VideoMusic", "Auditions", commonMap);
        }

        /**
         * When state is all digits, sends 1 minus its value. For example, "1" sends "0" and "0"
         * sends "1". Non-digit states leave the state key out of the hit.
         */
        public static void trackCollection(String musicId, String musicClass, String state, TaopaiParams params) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("Musicclassify", musicClass);
            commonMap.put("MusicID", musicId);
            if (TextUtils.isDigitsOnly(state)) {
                int s = 1 - Integer.valueOf(state);
                commonMap.put("state", String.valueOf(s));
            }
            if (params != null) {
                commonMap.put("biz_type", params.bizType);
                commonMap.put("biz_scene", params.bizScene);
                commonMap.put("umiPubSession", params.umiMissionId);
                commonMap.put("missionID", params.missionId);
            }
            TPUTUtil.commit("VideoMusic", "Button", "Collection", commonMap);
        }

        public static void trackMusicExposure(String musicId, String musicClass, String page, TaopaiParams params) {
            //曝光
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("Musicclassify", musicClass);
            commonMap.put("MusicID", musicId);
            commonMap.put("page", page);
            if (params != null) {
                commonMap.put("biz_type", params.bizType);
                commonMap.put("biz_scene", params.bizScene);
                commonMap.put("umiPubSession", params.umiMissionId);
                commonMap.put("missionID", params.missionId);
            }
            // Exposure is a custom event rather than a control hit, so it uses the full
            // "Page_VideoMusic" page name directly instead of relying on the prefix rule in
            // commit.
            TPUTUtil.sendCustomEvent("Page_VideoMusic", "Page_VideoMusic_Music_Exposure", commonMap);
        }

        /**
         * Sends the newly chosen music category, together with the same biz and mission properties
         * as the other music helpers when params is non-null.
         */
        public static void trackMusicClass(String musicClass, TaopaiParams params) {
            //切换音乐分类
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("Musicclassify", musicClass);
            if (params != null) {
                commonMap.put("biz_type", params.bizType);
                commonMap.put("biz_scene", params.bizScene);
                commonMap.put("umiPubSession", params.umiMissionId);
                commonMap.put("missionID", params.missionId);
            }
            TPUTUtil.commitButton("VideoMusic", "MusiClass", commonMap);
        }
    }

    /**
     * Sends a Button hit with only the default biz_scene to page "Page_VideoRecord".
     */
    public static class QNA {
        public static void trackProblemChange() {
            final CommonMap<String, String> param = new CommonMap<>();
            commit("VideoRecord", "Button", "Problemchange", param);

        }
    }

    /**
     * Mirrors SelectMusic with the same property set, but sends to page "VideoClassMusic", which
     * becomes "Page_VideoClassMusic", so the two music lists stay separate in reports.
     */
    public static class SelectOtherMusic {
        public static void trackClassMusicSelected(String musicId, String musicClass, String page, TaopaiParams params) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("Musicclassify", musicClass);
            commonMap.put("MusicID", musicId);
            commonMap.put("page", page);
            if (params != null) {
                commonMap.put("biz_type", params.bizType);
                commonMap.put("biz_scene", params.bizScene);
                commonMap.put("umiPubSession", params.umiMissionId);
                commonMap.put("missionID", params.missionId);
            }
            TPUTUtil.commitButton("VideoClassMusic", "MusicSelected", commonMap);
        }

        public static void trackClassAuditions(String musicId, String musicClass, String page, TaopaiParams params) {
            //试听
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("Musicclassify", musicClass);
            commonMap.put("MusicID", musicId);
            commonMap.put("page", page);
            if (params != null) {
                commonMap.put("biz_type", params.bizType);
                commonMap.put("biz_scene", params.bizScene);
                commonMap.put("umiPubSession", params.umiMissionId);
                commonMap.put("missionID", params.missionId);
            }
            TPUTUtil.commitButton("VideoClassMusic", "Auditions", commonMap);
        }

        public static void trackClassCollection(String musicId, String musicClass, String state, TaopaiParams params) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("Musicclassify", musicClass);
            commonMap.put("MusicID", musicId);
            // Same inversion as trackCollection: "1" sends "0", "0" sends "1", and a state that is
            // not all digits sends no state key.
            if (TextUtils.isDigitsOnly(state)) {
                int s = 1 - Integer.valueOf(state);
                commonMap.put("state", String.valueOf(s));
            }
            if (params != null) {
                commonMap.put("biz_type", params.bizType);
                commonMap.put("biz_scene", params.bizScene);
                commonMap.put("umiPubSession", params.umiMissionId);
                commonMap.put("missionID", params.missionId);
            }
            TPUTUtil.commit("VideoClassMusic", "Button", "Collection", commonMap);
        }

        public static void trackClassMusicExposure(String musicId, String musicClass, String page, TaopaiParams params) {
            //曝光
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("Musicclassify", musicClass);
            commonMap.put("MusicID", musicId);
            commonMap.put("page", page);
            if (params != null) {
                commonMap.put("biz_type", params.bizType);
                commonMap.put("biz_scene", params.bizScene);
                commonMap.put("umiPubSession", params.umiMissionId);
                commonMap.put("missionID", params.missionId);
            }
            TPUTUtil.sendCustomEvent("Page_VideoClassMusic", "Page_VideoClassMusic_Music_Exposure", commonMap);
        }
    }

    public static class VideoEdit {
        /**
         * Already carries the "Page_" prefix, so commit passes it through unchanged.
         */
        public static final String PAGE = "Page_VideoWatch";
        /**
         * Error codes passed to reportError and sent under the "error" key.
         */
        public static final String EFFECT_END_NO_OVERLAY = "EffectEnd/NoOverlay";
        public static final String EFFECT_END_EARLY_OUT = "EffectEnd/EarlyOut";
        public static final String EFFECT_END_NOT_READY = "EffectEnd/NotReady";
        public static final String EFFECT_INSERT_VALIDATION = "EffectInsert/Validation";

        /**
         * An effect edit that went wrong (one of the EFFECT_* codes), reported as a Button hit.
         */
        public static void reportError(String code) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("error", code);
            commit(PAGE, "Button", "VideoWatch_EffectError", param);
        }


        /**
         * Uses PAGE, which resolves to the same page as the plain "VideoWatch" used by the
         * top-level helpers. trackEditCutDelete and trackCutDeleteClick therefore send identical
         * hits.
         */
        public static void trackCutSure() {
            final CommonMap<String, String> param = new CommonMap<>();
            commit(PAGE, "Button", "VideoWatch_CutSure", param);
        }

        public static void trackEditCutDelete() {
            final CommonMap<String, String> param = new CommonMap<>();
            commit(PAGE, "Button", "VideoWatch_Cutdelete", param);
        }

        public static void trackDuangMagicRevoke() {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("revoke", "撤销");
            commit(PAGE, "Button", "VideoWatch_Duangmagic", param);
        }

        public static void trackDuangMagic() {
            final CommonMap<String, String> param = new CommonMap<>();
            // Passes "VideoWatch" instead of PAGE. The prefix rule in commit makes both resolve to
            // "Page_VideoWatch", so this hit shares a page with trackDuangMagicRevoke, which
            // differs only by its revoke property.
            commit("VideoWatch", "Button", "VideoWatch_Duangmagic", param);
        }

        public static void buildMagicParam(EffectRes res) {
            final CommonMap<String, String> param = new CommonMap<>();
            String magicName = "";
            switch (res.effect) {
                case 401:
                    magicName = "404";
                    break;
                case 402:
                    magicName = "Heartbeat";
                    break;
                case 403:
                    magicName = "Doodle";
                    break;
            }
            param.put("magic", magicName);
        }


        public static void trackFilterClick(final String filterName) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("FilterName", filterName);
            commit(PAGE, "Button", "Filter_Click", commonMap);
        }

        /**
         * Exposure of the filter panel, sent as a custom event carrying only biz_scene.
         */
        public static void trackFilterExposure() {
            //滤镜框曝光
            final CommonMap<String, String> commonMap = new CommonMap<>();
            sendCustomEvent(PAGE, "Page_VideoWatch_Filter_Exposure", commonMap);
        }

        /**
         * Exposure of one filter entry. The filter name is sent under "FilterName", the same key
         * that trackFilterClick uses.
         */
        public static void trackFilterContentExposure(final String filterName) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("FilterName", filterName);
            sendCustomEvent(PAGE, "Page_VideoWatch_Filter_content_Exposure", commonMap);
        }

        public static void trackFilterEmpty(final String filterName) {
        }

        /**
         * Reports through TPAppMonitorUtil.reportFailure, not through the UT tracker, so this
         * failure shows up in app monitoring rather than in page hits.
         */
        public static void reportNullVideoError() {
            TPAppMonitorUtil.reportFailure("", "3", "fail to record null video");
        }
    }

    public static void trackFilterSure(int index) {
        final CommonMap<String, String> commonMap = new CommonMap<>();
        commit("VideoWatch", "Button", "VideoWatch_FilterSure", commonMap);
    }

    public static class TemplateDetail {

        /**
         * The user id falls back to an empty string when no login adapter is set, so the key is
         * always present.
         */
        public static void trackTemplateDownload(String templateId) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put(TPUTUtil.USER_ID, TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "");
            commonMap.put(TEMPLATE_ID, templateId);
            TPUTUtil.commit("TempletDetail", "Button", "TempletDownload", commonMap);
        }

        public static void trackTemplateApply(String templateId) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put(TPUTUtil.USER_ID, TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "");
            commonMap.put(TEMPLATE_ID, templateId);
            TPUTUtil.commit("TempletDetail", "Button", "TempletApply", commonMap);
        }

        /**
         * Sets the page name and then the properties. The user id is added only when a login
         * adapter exists, and the template id is always added, even when it is null.
         */
        public static void updateDetailPage(Activity activity, String id) {
            TPUTUtil.updatePageName(activity, "Page_TempletDetail");
            final CommonMap<String, String> commonMap = new CommonMap<>();
            if (TPAdapterInstance.loginAdapter != null) {
                commonMap.put(USER_ID, TPAdapterInstance.loginAdapter.getUserId());
            }
            commonMap.put("templet_id", id);
            TPUTUtil.updatePageProperties(activity, commonMap);
        }

        public static void onActivityPause(Activity activity) {
        }
    }

    /**
     * Goods screen hits. Every one sends templet_id "0" and a user id that falls back to an empty
     * string.
     */
    public static class GoodsList {
        public static void trackSaveGoods() {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("userId", TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "");
            commonMap.put(TEMPLATE_ID, "0");
            TPUTUtil.commit("Item", "Button", "Save", commonMap);
        }

        /**
         * A null model leaves out item_id, but the hit is still sent.
         */
        public static void trackPublishGoods(GoodsListItemModel model) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            if (model != null) {
                commonMap.put("item_id", model.itemId);
            }
            commonMap.put("userId", TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "");
            commonMap.put(TEMPLATE_ID, "0");
            TPUTUtil.commit("Item", "Button", "Publish", commonMap);
        }

        /**
         * Sets the page name before the properties so that userId and templet_id attach to
         * "Page_Item".
         */
        public static void onActivityResume(Activity activity) {
            TPUTUtil.updatePageName(activity, "Page_Item");
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("userId", TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "");
            commonMap.put(TEMPLATE_ID, "0");
            TPUTUtil.updatePageProperties(activity, commonMap);
        }

        public static void onActivityPause(Activity activity) {
        }
    }

    public static class VideoSelect {

        /**
         * videonumber is the count passed in, and is_ok_number is the list size, or 0 when the
         * list is null. For example, nums 5 with a list of 3 sends "5" and "3".
         */
        private static void updateSelectPageProperties(final Activity page, int nums, List<VideoInfo> videoInfoList) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("videonumber", nums + "");
            commonMap.put("is_ok_number", (videoInfoList == null ? 0 : videoInfoList.size()) + "");
            TPUTUtil.updatePageProperties(page, commonMap);
        }

        public static void onSelectionChanged(final Activity page, int nums, List<VideoInfo> videoInfoList) {
            updateSelectPageProperties(page, nums, videoInfoList);
        }

        public static void trackRecordClick() {
            commit("VideoSelect", "VideoSelect_Record");
        }

        public static void trackManageClick() {
            commit("VideoSelect", "VideoSelect_Manage");
        }

        /**
         * videoInfo must be non-null. The duration is divided by 1000 as a double, so 12500 sends
         * time "12.5". Ratio type 1 sends frame "1", 2 sends "2" and 4 sends "0". Any other ratio
         * type leaves frame out.
         */
        public static void trackSelectClick(VideoInfo videoInfo) {
            final CommonMap<String, String> params = new CommonMap<String, String>();
            params.put("time", ((double) videoInfo.getDuration() / 1000) + "");
            switch (videoInfo.getRatioType()) {
                case 1:
                    params.put("frame", "1");
                    break;
                case 2:
                    params.put("frame", "2");
                    break;
                case 4:
                    params.put("frame", "0");
                    break;
            }
            commitButton("VideoSelect", "VideoSelect_Click", params);
        }

        /**
         * getUserId gives an empty string when no login adapter is set.
         */
        public static void trackTemplateClick(String templetID) {
            final CommonMap<String, String> params = new CommonMap<String, String>();
            params.put(TEMPLATE_ID, templetID);
            params.put(USER_ID, getUserId());
            commit("VideoSelect", "Button", "ClickTemplet", params);
        }
    }

    /**
     * Calls updateTemplateId before sending the click, so the template id is also handed to the
     * tracker's next-page properties whenever the id is non-empty.
     */
    public static void trackBackgroundMusic(String id) {
        updateTemplateId(id);
        final CommonMap<String, String> commonMap = new CommonMap<>();
        if (TPAdapterInstance.loginAdapter != null) {
            commonMap.put(USER_ID, TPAdapterInstance.loginAdapter.getUserId());
        }
        commonMap.put(TEMPLATE_ID, id);
        commitButton("TempletEdit", "BackgroundMusic", commonMap);
    }

    public static void trackRecordTemplate(String id) {
        final CommonMap<String, String> commonMap = new CommonMap<>();
        if (TPAdapterInstance.loginAdapter != null) {
            commonMap.put(USER_ID, TPAdapterInstance.loginAdapter.getUserId());
        }
        commonMap.put(TEMPLATE_ID, id);
        commitButton("TempletEdit", "Record", commonMap);
    }

    /**
     * The control name "Fliter" is sent exactly as spelled here, so any report that matches on it
     * must use the same spelling.
     */
    public static void trackFilterTemplate(String id) {
        final CommonMap<String, String> commonMap = new CommonMap<>();
        if (TPAdapterInstance.loginAdapter != null) {
            commonMap.put(USER_ID, TPAdapterInstance.loginAdapter.getUserId());
        }
        commonMap.put(TEMPLATE_ID, id);
        commitButton("TempletEdit", "Fliter", commonMap);
    }

    public static void trackPreviewTemplate(String id) {
        final CommonMap<String, String> commonMap = new CommonMap<>();
        if (TPAdapterInstance.loginAdapter != null) {
            commonMap.put(USER_ID, TPAdapterInstance.loginAdapter.getUserId());
        }
        commonMap.put(TEMPLATE_ID, id);
        commitButton("TempletEdit", "Preview", commonMap);
    }


    /**
     * The page name is set first, then the user id (only when logged in) and the template id are
     * attached to the same Activity.
     */
    public static void updateTempletPage(Activity page, String id) {
        TPUTUtil.updatePageName(page, "Page_TempletEdit");
        final CommonMap<String, String> commonMap = new CommonMap<>();
        if (TPAdapterInstance.loginAdapter != null) {
            commonMap.put(USER_ID, TPAdapterInstance.loginAdapter.getUserId());
        }
        commonMap.put(TEMPLATE_ID, id);
        TPUTUtil.updatePageProperties(page, commonMap);
    }

    public static class QNBindGoods {
        public static void onBindEnter(final Activity page) {
        }

        public static void onBindLeave(Activity page) {
        }


        /**
         * models must be non-null. Null entries are skipped and the rest are joined with commas,
         * so items A, null and B send "A,B", and an empty list sends "".
         */
        public static void trackGoodsSure(final ArrayList<GoodsListItemModel> models) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            final StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (GoodsListItemModel model : models) {
                if (model == null) continue;
                if (isFirst) {
                    sb.append(model.itemId);
                    isFirst = false;
                } else
                    sb.append(",").append(model.itemId);
            }

            commonMap.put("item_id", sb.toString());
            commit("itemlist", "Button", "item-sure", commonMap);
        }
    }

    public static class VideoShare {

        /**
         * Works out to 0x10001, one above ERROR_BASE.
         */
        public static final int ERROR_NULL_VIDEO_COVER_SOURCE_PATH = ERROR_BASE + 1;
        public static final String PAGE = "Page_VideoShare";

        public static void trackSaveVideo() {
            commit("VideoShare", "SaveVideo");
        }

        public static void trackShareItemClick() {
            commit("VideoShare", "VideoShare_Item");
        }

        public static void trackLabelClick() {
            commit("VideoShare", "VideoShare_Label");
        }

        public static void trackPositionClick() {
            commit("VideoShare", "VideoShare_Position");
        }


        public static void trackShareCutClick() {
            commit("VideoShare", "VideoShare_Cut");
        }

        public static void trackShareFilterClick() {
            commit("VideoShare", "VideoShare_Filter");
        }

        public static void trackShareSubtitleClick() {
            commit("VideoShare", "VideoShare_Subtitle");
        }

        public static void trackShareMusicClick() {
            commit("VideoShare", "VideoShare_Music");
        }

        public static void trackShareDuangClick() {
            commit("VideoShare", "VideoShare_Duang");
        }

        public static void trackStorageClick() {
            commit("VideoShare", "VideoShare_Storage");
        }

        public static void trackShareWeitaoClick() {
            commit("VideoShare", "VideoShare_Weitao");
        }

        public static void trackAIcommendClick() {
            commit("VideoShare", "VideoShare_AIcommend");

        }

        public static void trackAdditionClick() {
            commit("VideoShare", "VideoShare_Addition");
        }


        public static void trackCoverChoiceClick() {
            final CommonMap<String, String> param = new CommonMap<>();
            commit("VideoShare", "Button", "VideoShare_CoverChoice", param);
        }

        /**
         * project, params and uploadInfo must all be non-null, because they are dereferenced
         * directly or inside buildMusicParams. The map starts from buildMusicParams, so it already
         * holds the query parameters of params.uri, scene, mission, music, topic and record_type
         * before the publish properties are added.
         */
        public static void trackNextSure(final Project project, final TaopaiParams params, final PublishModel uploadInfo) {
            final boolean isManualSave = uploadInfo.isSaveEnabled();
            boolean isUploadWeitao = uploadInfo.isPushToWeitao();

            final CommonMap<String, String> commonMap = TPUTUtil.buildMusicParams(params, ProjectCompat.getMusic(project));
            commonMap.put("spm-cnt", PUBLISH_SPM_CNT);
            final String templateId = ProjectCompat.getTemplateId(project);
            if (templateId != null)
                commonMap.put("TemplateID", templateId);
            // Each sticker property comes from its own ProjectCompat.getSticker call on the
            // sticker track. Both are skipped when the project has no sticker track.
            final StickerTrack sticker = ProjectCompat.getStickerTrack(project);
            if (sticker != null) {
                commonMap.put("EmojiID", ProjectCompat.getSticker(sticker).tid);
                commonMap.put("EmojiName", ProjectCompat.getSticker(sticker).name);
            }

            commonMap.put("variable", ProjectCompat.getSpeedLevel(project) + "");
            if (null != ProjectCompat.getFace(project))
                commonMap.put("face", ProjectCompat.getFace(project).name);
            // duang and magic use the same encoding from buildEffectString, one over the effect
            // track group and one over the virtual effect track group.
            commonMap.put("duang", buildEffectString(ProjectCompat.getEffectTrackGroup(project)));
            commonMap.put("cutDelete", ProjectCompat.hasCut(project) ? "1" : "0");
            commonMap.put("FilterName", ProjectCompat.getFilterName(project));
            commonMap.put("magic", buildEffectString(ProjectCompat.getVirtualEffectTrackGroup(project)));
            commonMap.put("weitao", String.valueOf(isUploadWeitao));
            // item_id is added only for a non-empty id string, so a publish without goods has no
            // item_id key.
            final String itemIds = uploadInfo.getItemIds();
            if (!TextUtils.isEmpty(itemIds)) {
                commonMap.put("item_id", itemIds);
            }
            commonMap.put("publish_model", ProjectCompat.isTemplate(project) ? "1" : "0");
            commonMap.put("save_local", isManualSave ? "0" : "1");
            commit("VideoShare", "Button", "VideoShare_NextSure", commonMap);
        }

        public static void trackShareEmpty(int magicIndex) {
        }


    }


    public static class VideoCover {

        public static void trackUpload() {
            final CommonMap<String, String> param = new CommonMap<>();
            commit("VideoShare", "Button", "upload", param);

        }

        public static void trackCoverShare() {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("cover", "2");
            commit("VideoShare", "Button", "VideoShare_Cover", param);
        }

        /**
         * A value of 0 or below sends cover "0", and any positive value sends "1". For example, -1
         * sends "0" and 2 sends "1".
         */
        public static void trackCoverReplaceSure(final int defaultCover) {
            //是否替换封面
            final String res = defaultCover <= 0 ? "0" : "1";
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("cover", res);
            commit("VideoShare", "Button", "VideoShare_CoverReplacementSure", param);
        }
    }

    public static class VideoExport {

        /**
         * Asks the tracker to skip this Activity as a page, so it gets no page view of its own.
         */
        public static void onActivityCreate(Activity activity) {
            TPUTUtil.skipPage(activity);
        }

        public static void trackPublish() {
            // A Button hit on "Page_VideoShare" that carries only biz_scene, because commit copies
            // EMPTY_PARAMS into a CommonMap.
            commit("VideoShare", "Button", "Publish", EMPTY_PARAMS);
        }
    }

    public static class VideoManager {

        public static void trackCancelUpload() {
            commit("VideoManage", "Cancel_Upload");
        }

        public static void trackManagerEmpty() {

        }

    }

    public static class QNHome {

        /**
         * The page name is always set. Properties are attached only when a login adapter exists,
         * because of the early return. The fallback to an empty string on the next lines is never
         * reached with a null adapter.
         */
        public static void updateHomePage(Activity activity) {
            TPUTUtil.updatePageName(activity, "Page_Index");
            if (TPAdapterInstance.loginAdapter == null) {
                return;
            }
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put(USER_ID, TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "");
            TPUTUtil.updatePageProperties(activity, commonMap);
        }

        public static void trackMaterialCollectClick() {
            final CommonMap<String, String> param = new CommonMap<>();
            commit("Index", "Button", "MaterialCollect", param);
        }

        public static void onHomeLeave(Activity activity) {
        }

        /**
         * These Index helpers each send a Button hit to "Page_Index" with the user id, which is
         * empty when no login adapter is set.
         */
        public static void trackVideoManageClick() {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put(USER_ID, TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "");
            TPUTUtil.commit("Index", "Button", "Video_Manage", commonMap);
        }

        public static void trackDetailVideoClick() {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put(USER_ID, TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "");
            TPUTUtil.commit("Index", "Button", "DetailVideo", commonMap);
        }

        public static void trackWeitaoClick() {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put(USER_ID, TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "");
            TPUTUtil.commit("Index", "Button", "Weitao", commonMap);
        }


        public static void trackCaseClick() {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put(USER_ID, TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "");
            TPUTUtil.commit("Index", "Button", "Case", commonMap);
        }
    }

    public static class VideoImport {

        /**
         * videoInfo must be non-null. start, end and the duration must use the same unit for the
         * equality test to work.
         */
        public static void trackImportCut(final VideoInfo videoInfo, final long start, final long end) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            // Both fields use end minus start. With start 3000, end 8000 and a duration of 5000,
            // if_cut is "0" and aftertime is "5.0". The + "" binds to "1" only, so the value is
            // still "0" or "1".
            commonMap.put("if_cut", (end - start) == videoInfo.getDuration() ? "0" : "1" + "");
            final double result = ((1.0 * (end - start) / 1000));
            commonMap.put("aftertime", result + "");

            commit("VideoImportCut", "Button", "VideoImportCut_Sure", commonMap);
        }

        /**
         * The scene is sent under "channel" here, not under biz_scene, so the default biz_scene
         * entry stays in the map alongside it.
         */
        public static void trackImportNext(TaopaiParams params) {
            final CommonMap<String, String> param = new CommonMap<>();
            if (params != null) {
                param.put("channel", params.bizScene);
                param.put("umiPubSession", params.umiMissionId);
                param.put("missionID", params.missionId);
            }
            commit("Import_Video", "Button", "Import_next", param);
        }

        public static void trackImportDelete(TaopaiParams params) {
            final CommonMap<String, String> param = new CommonMap<>();
            if (params != null) {
                param.put("channel", params.bizScene);
                param.put("umiPubSession", params.umiMissionId);
                param.put("missionID", params.missionId);
            }
            commit("Import_Video", "Button", "Import_delete", param);
        }
    }

    public static class VideoPreview {
        private static final String PAGE = "Page_VideoPreview";

        /**
         * params must be non-null, since its fields are read without a check, unlike
         * FaceSwap.updateRecordingPage. The page name is set before the properties so that spm-cnt
         * and the mission ids attach to "Page_VideoPreview".
         */
        public static void updatePreviewPage(Activity activity, TaopaiParams params) {
            TPUTUtil.updatePageName(activity, "Page_VideoPreview");
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("biztype", params.bizType);
            commonMap.put("spm-cnt", EDIT_SPM_CNT);
            commonMap.put("channel", params.bizScene);
            commonMap.put("umiPubSession", params.umiMissionId);
            commonMap.put("missionID", params.missionId);
            TPUTUtil.updatePageProperties(activity, commonMap);
        }

        public static void onPause(Activity activity) {
        }

        /**
         * Every VideoPreview button helper requires non-null params. They send to
         * "Page_VideoPreview" and use the key "bizScene", so the default "biz_scene" also stays in
         * the hit.
         */
        public static void trackPreviewCutClick(TaopaiParams params) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "VideoWatch_Cut", param);
        }

        public static void trackPreviewFilterButton(TaopaiParams params) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "VideoWatch_Filter", param);
        }

        /**
         * A filter was chosen in the list; its name goes with the event.
         */
        public static void trackPreviewFilterChoose(TaopaiParams params, String filterName) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("filterName", filterName);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "VideoWatch_FilterChoose", param);
        }


        public static void trackPreviewSubtitleClick(TaopaiParams params) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "VideoWatch_zimu", param);
        }

        public static void trackPreviewDuangClick(TaopaiParams params) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "VideoWatch_Duang", param);
        }

        public static void trackPreviewMusicClick(TaopaiParams params) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "VideoWatch_Music", param);
        }

        /**
         * params must be non-null, while project may be null. With a null project, or with no
         * music or filter on it, MusicID and FilterName are left out and the hit is still sent.
         */
        public static void trackPreviewNext(TaopaiParams params, Project project) {
            final CommonMap<String, String> param = new CommonMap<>();
            if (project != null) {
                final AudioTrack audioTrack = ProjectCompat.getMusic(project);
                if (audioTrack != null) {
                    param.put("MusicID", ProjectCompat.getMaterialId((Track) audioTrack));
                }
                final FilterRes1 filterRes1 = ProjectCompat.getFilterRes(project);
                if (filterRes1 != null) {
                    param.put("FilterName", filterRes1.name);
                }
            }
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "VideoWatch_Next", param);
        }

        public static void trackPreviewReplaceMusicClick(TaopaiParams params) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "VideoWatch_Replacemusic", param);
        }

        public static void trackPreviewMusicAddClick(TaopaiParams params) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "VideoWatch_MusicAdd", param);
        }

        public static void trackPreviewMusicDelete(TaopaiParams params, String musicId) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            param.put("MusicID", musicId);
            commit("VideoPreview", "Button", "VideoWatch_Musicdelete", param);
        }

        public static void trackPreviewCoverClick(TaopaiParams params) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "VideoWatch_cover", param);
        }

        public static void trackPreviewFilterClick(TaopaiParams params, String name) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("FilterName", name);
            param.put("biztype", params.bizType);
            param.put("bizScene", params.bizScene);
            param.put("umiPubSession", params.umiMissionId);
            param.put("missionID", params.missionId);
            commit("VideoPreview", "Button", "Filter_Click", param);
        }


        /**
         * Sent as a custom event under the PAGE constant, which already carries the prefix.
         */
        public static void trackPreviewFilterExposure(String filterName) {
            final CommonMap<String, String> commonMap = new CommonMap<>();
            commonMap.put("FilterName", filterName);
            sendCustomEvent(PAGE, "Page_VideoPreview_Filter_content_Exposure", commonMap);
        }

        /**
         * Records which custom group was opened, with the group name sent under "groupName".
         */
        public static void trackCustomClick(TaopaiParams tpParams, String groupName) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("biztype", tpParams.bizType);
            param.put("bizScene", tpParams.bizScene);
            param.put("umiPubSession", tpParams.umiMissionId);
            param.put("missionID", tpParams.missionId);
            param.put("groupName", groupName);
            commit("VideoPreview", "Button", "VideoWatch_Custom", param);
        }

    }


    public static class VideoTag {
        /**
         * The label count is sent as a decimal string, so 3 sends "3".
         */
        public static void trackLabelSure(final int num) {
            final CommonMap<String, String> param = new CommonMap<>();
            param.put("labelnum", "" + num);
            commit("VideoShare", "Button", "VideoShare_LabelSure", param);
        }
    }

    /**
     * Copies every query parameter of params.uri into a new CommonMap. Any exception from parsing
     * is swallowed, so a bad URI yields a map holding only biz_scene plus whatever was copied
     * before the failure. A query key named biz_scene replaces the default.
     */
    private static CommonMap<String, String> buildBaseParams(@Nullable TaopaiParams params) {
        final CommonMap<String, String> list = new CommonMap<>();
        if (params != null && params.uri != null) {
            try {
                putQueryParams(list, params.uri);
            } catch (Exception e) {
            }

        }
        return list;
    }

    /**
     * params must be non-null even though buildBaseParams accepts null. Query parameters from the
     * URI go in first, and the explicit puts that follow replace any of them with the same key.
     * music_name is read only when a non-empty material id was found.
     */
    public static CommonMap<String, String> buildMusicParams(TaopaiParams params, AudioTrack audioTrack) {
        final CommonMap<String, String> map = buildBaseParams(params);
        map.put("biz_scene", params.bizScene);
        map.put("umiPubSession", params.umiMissionId);
        map.put("missionID", params.missionId);
        final String musicId = ProjectCompat.getMaterialId((Track) audioTrack);
        if (!TextUtils.isEmpty(musicId)) {
            map.put("music_id", musicId);
            map.put("music_name", ProjectCompat.getMusicInfo(audioTrack).name);
        }
        if (!TextUtils.isEmpty(params.topicId)) {
            map.put("topic_id", params.topicId);
            map.put("topic_name", params.topicTitle);
            map.put("topic_type", params.topicType + "");
        }
        // The first matching flag wins. A music mock gives "1" even if it is also a topic mock, a
        // topic mock gives "2", a QnA topic gives "3", and anything else gives "0".
        String record_type = "0";
        if (params.isMusicMock()) {
            record_type = "1";
        } else if (params.isTopicMock()) {
            record_type = "2";
        } else if (params.isQnaTopic()) {
            record_type = "3";
        }
        map.put("record_type", record_type);
        return map;
    }

    /**
     * Encodes each child effect as a name followed by ";". A null group returns "". Codes 401, 402
     * and 403 get names, and any other code adds only ";". For example, effects 402 and 999 give
     * "Heartbeat;;".
     */
    static String buildEffectString(@Nullable TrackGroup group) {
        if (group == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        for (Node track : group.getChildNodes()) {
            String mEffectName = "";
            // Every child node must be an EffectTrack, or this cast throws a ClassCastException.
            EffectTrack effectTrack = (EffectTrack) track;
            switch (effectTrack.getEffect()) {
                case 401:
                    mEffectName = "404";
                    break;
                case 402:
                    mEffectName = "Heartbeat";
                    break;
                case 403:
                    mEffectName = "Doodle";
                    break;
            }
            sb.append(mEffectName).append(";");
        }
        return sb.toString();
    }

    /**
     * project and param must be non-null. cut and cutDelete carry the same hasCut value, and
     * record_time is the project duration in milliseconds as text.
     */
    public static void trackNextFromProject(Project project, TaopaiParams param) {
        final CommonMap<String, String> commonMap = buildMusicParams(param, ProjectCompat.getMusic(project));
        commonMap.put("spm-cnt", TPUTUtil.EDIT_SPM_CNT);
        commonMap.put("record_time", ProjectCompat.getDurationMillis(project) + "");
        commonMap.put("filter", ProjectCompat.getFilterName(project));
        commonMap.put("cut", ProjectCompat.hasCut(project) ? "1" : "0");
        commonMap.put("cutDelete", ProjectCompat.hasCut(project) ? "1" : "0");
        commonMap.put("duang", buildEffectString(ProjectCompat.getEffectTrackGroup(project)));
        commit("VideoWatch", "Button", "VideoWatch_Next", commonMap);
    }

    /**
     * The audio track is cast to Track so that ProjectCompat.getMaterialId picks its Track form.
     * trackMusicDeleteById sends the same hit from a plain id.
     */
    public static void trackMusicDelete(final AudioTrack audioTrack) {
        CommonMap<String, String> map = new CommonMap<>();
        map.put("MusicID", ProjectCompat.getMaterialId((Track) audioTrack));
        commit("VideoWatch", "Button", "VideoWatch_Musicdelete", map);
    }

    public static void trackItemClick(final String itemId) {
        final CommonMap<String, String> map = new CommonMap<>();
        map.put("item_id", itemId);
        commit("Page_itemlist", "Button", "item", map);
    }

    public static void trackMusicDeleteById(final String musicId) {
        final CommonMap<String, String> map = new CommonMap<>();
        map.put("MusicID", musicId);
        commit("VideoWatch", "Button", "VideoWatch_Musicdelete", map);
    }

    public static void trackModeSwitch(final String mode) {
        final CommonMap<String, String> map = new CommonMap<>();
        map.put("mode", mode);
        commit("VideoRecording", "Button", "Switch", map);
    }

    public static void onActivityStart(final Activity activity) {
    }

    public static void onActivityStop(final Activity activity) {
    }

    /**
     * params must be non-null. The page name is set before the properties so that the publish
     * spm-cnt and mission ids attach to "Page_VideoShare".
     */
    public static void updateSharePage(Activity activity, TaopaiParams params) {
        TPUTUtil.updatePageName(activity, "Page_VideoShare");
        final CommonMap<String, String> commonMap = new CommonMap<>();
        commonMap.put("biztype", params.bizType);
        commonMap.put("bizScene", params.bizScene);
        commonMap.put("umiPubSession", params.umiMissionId);
        commonMap.put("missionID", params.missionId);
        commonMap.put("spm-cnt", PUBLISH_SPM_CNT);
        TPUTUtil.updatePageProperties(activity, commonMap);
    }

    /**
     * The music type is appended to "" to turn the value into text.
     */
    public static void trackMusicSelected(@NonNull MusicInfo musicInfo) {
        CommonMap<String, String> map = new CommonMap<>();
        map.put("music_id", musicInfo.musicId);
        map.put("music_type", musicInfo.type + "");
        commit("VideoWatch", "Button", "VideoWatch_MusicSelected", map);
    }

    /**
     * Sent as a custom event under "Page_Taopai". Null arguments are still put into the map,
     * because HashMap allows null values.
     */
    public static void trackUploadSucceed(final String videoId, final String fileId, final String srcScene,
                                          final String templateId, final String itemId, final String bizScene) {
        final CommonMap<String, String> params = new CommonMap<>();
        params.put("videoId", videoId);
        params.put("fileId", fileId);
        params.put("srcScene", srcScene);
        params.put("templateId", templateId);
        params.put("itemId", itemId);
        params.put("bizScene", bizScene);
        sendCustomEvent("Page_Taopai", "Page_Taopai_upload-succeed", params);
    }

    /**
     * Turns each entry whose key and value are both non-null into "key=value". For example, a=1
     * and b=null give ["a=1"]. A null map returns null, an empty map returns an empty array, and
     * the order follows the map's iteration order.
     */
    public static String[] toKeyValueArray(final Map<String, String> map) {
        if (map == null) {
            return null;
        }
        final List<String> list = new ArrayList<>();
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                // One builder is reused, so it is cleared before each entry to keep the text of
                // earlier pairs out.
                sb.setLength(0);
                sb.append(entry.getKey()).append("=").append(entry.getValue());
                list.add(sb.toString());
            }
        }
        return list.toArray(new String[list.size()]);
    }

    public static void trackEmojiSelected(final String id, final String classify) {
        final CommonMap<String, String> params = new CommonMap<>();
        params.put("EmojiID", id);
        params.put("Emojiclassify", classify);
        commitButton("VideoRecording", "VideoRecording_EmojiSelected", params);
    }

    /**
     * Sends videoswitch "0" when checked is true and "1" when it is false.
     */
    public static void trackVoiceToggle(final boolean checked) {
        final CommonMap<String, String> params = new CommonMap<>();
        params.put("videoswitch", checked ? "0" : "1");
        commit("VideoWatch", "Button", "VideoWatch_Voice", params);
    }


    /**
     * Chooses the control name from the flag: checked sends VideoWatch_MusicReplace and unchecked
     * sends VideoWatch_Music. Both are on "Page_VideoWatch".
     */
    public static void trackMusicToggle(final boolean checked) {
        final CommonMap<String, String> params = new CommonMap<>();
        if (checked) {
            commit("VideoWatch", "Button", "VideoWatch_MusicReplace", params);
        } else {
            commit("VideoWatch", "Button", "VideoWatch_Music", params);
        }
    }

    /**
     * Sends the SDK level passed in as a decimal string under system_version.
     */
    public static void trackSystemNotSupported(final int sdkVersion) {
        final CommonMap<String, String> params = new CommonMap<>();
        params.put("system_version", sdkVersion + "");
        commit("VideoEntry", "Button", "Not_Support_System", params);
    }


    /**
     * A null or empty id returns before the tracker is touched. Any Throwable from the tracker is
     * caught, so a tracking failure cannot reach the caller.
     */
    public static void updateTemplateId(final String templateId) {
        if (TextUtils.isEmpty(templateId)) {
            return;
        }
        final TPUTUtil.CommonMap<String, String> param = new TPUTUtil.CommonMap<>();
        param.put(TEMPLATE_ID, templateId);
        try {
            UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(param);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The recorder switched to the named mode.
     */
    public static void trackSwitchMode(String mode) {
        // This sends control SwitchMode to "Page_VideoRecord", while trackModeSwitch sends control
        // Switch to "Page_VideoRecording", so the two produce separate hits.
        final CommonMap<String, String> param = new CommonMap<>();
        param.put("mode", mode);
        commit("VideoRecord", "Button", "SwitchMode", param);
    }

    /**
     * Shorthand for a Button hit with no extra properties.
     */
    static void commit(String page, String control) {
        commitButton(page, control, EMPTY_PARAMS);
    }

    /**
     * Returns without sending when page, type or control is null. The event name is formed from
     * CT.valueOf(type), then "-", then the control. Every caller in this class passes "Button" as
     * the type.
     */
    public static void commit(String page, String type, String control, @NonNull Map<String, String> params) {
        if (page == null || type == null || control == null) {
            return;
        }
        // Copying into a fresh CommonMap adds the default biz_scene and leaves the caller's map
        // unchanged. Because putAll runs after the constructor, a biz_scene supplied by the caller
        // replaces the default.
        final Map<String, String> param = new CommonMap<>();
        param.putAll(params);
        // The page gets a "Page_" prefix unless it already has one, so "VideoWatch" and
        // "Page_VideoWatch" both become "Page_VideoWatch".
        final String pageName = page.startsWith("Page_") ? page : "Page_" + page;
        final UTHitBuilders.UTControlHitBuilder builder
                = new UTHitBuilders.UTControlHitBuilder(pageName, CT.valueOf(type) + "-" + control);
        builder.setProperties(param);

        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());

        // The log line records the page as the caller passed it, before the prefix was added.
        TPLogUtils.info("commit UT : " + page + " : " + type + " : " + control);
    }


    /**
     * Sends a Button hit on the given page.
     */
    static void commitButton(String page, String control, @NonNull Map<String, String> param) {
        commit(page, "Button", control, param);
    }

    /**
     * Unlike commit, this does not add the "Page_" prefix or the default biz_scene, and param must
     * be non-null. Each event also carries _field_event_id "2201".
     */
    public static void sendCustomEvent(String page, String control, @NonNull Map<String, String> param) {
        final UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(control);
        builder.setEventPage(page);
        builder.setProperties(param);
        builder.setProperty("_field_event_id", "2201");
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    /**
     * A variant of sendCustomEvent that accepts null params and sets no _field_event_id.
     */
    public static void sendEvent(final String page, final String controlName,
                                 final Map<String, String> params) {
        final UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(controlName);
        builder.setEventPage(page);
        if (params != null)
            builder.setProperties(params);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    static void pageDisAppear(Object page) {
    }

    /**
     * Forwards the page object to the tracker's skipPage. VideoExport uses it for its Activity.
     */
    static void skipPage(Object page) {
        UTAnalytics.getInstance().getDefaultTracker().skipPage(page);
    }

    /**
     * Takes the page as a plain Object and passes it to the tracker unchanged. Callers here pass
     * an Activity.
     */
    static void updatePageName(Object page, String pageName) {
        UTAnalytics.getInstance().getDefaultTracker().updatePageName(page, pageName);
    }

    static void updatePageProperties(Object page, Map<String, String> map) {
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(page, map);
    }

    /**
     * For a key repeated in the query, Uri.getQueryParameter returns the first value. An opaque
     * URI makes getQueryParameterNames throw, and buildBaseParams catches that.
     */
    private static void putQueryParams(Map<String, String> utParam, String targetUrl) throws Exception {
        final Uri uri = Uri.parse(targetUrl);
        for (String key : uri.getQueryParameterNames()) {
            utParam.put(key, uri.getQueryParameter(key));
        }
    }

    /**
     * Returns an empty string rather than null when no login adapter is set.
     */
    static String getUserId() {
        return TPAdapterInstance.loginAdapter != null ? TPAdapterInstance.loginAdapter.getUserId() : "";
    }

}
