/*
 * Turns the query string of an entry Uri into a mutable, serializable parameter object that the
 * recording, editing and publishing screens query. from(Uri) is the only builder. It copies plain
 * strings, turns "1" or boolean values into flags, builds a featureSet bitmask of UI features, and
 * builds two aspect-ratio masks, each with a default checked to be a single bit; it also stores
 * UriSupport.getExtraParams(uri) in extraParams. The instance methods then answer scene questions
 * by comparing bizScene, bizType or srcScene strings, test featureSet bits, or read extraParams
 * through get(), which put() and the setMaxDuration setters can overwrite. from() also writes
 * bizScene into static fields of TPUTUtil and Tracker, so the most recent parse is shared
 * process-wide.
 */
package com.taobao.taopai.business.common.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.orange.OrangeConfig;
import com.taobao.taopai.business.BuildConfig;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bean.record.VideoRatio;
import com.taobao.taopai.business.common.ReturnType;
import com.taobao.taopai.business.common.ThemeType;
import com.taobao.taopai.business.ut.Tracker;
import com.taobao.taopai.business.util.OrangeUtil;
import com.taobao.taopai.business.util.PageUrlConstants;
import com.taobao.taopai.business.util.TPUTUtil;
import com.taobao.taopai.business.util.UriSupport;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.TPConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * @description: 模块入口参数解析工具类
 */
public class TaopaiParams implements Serializable, Cloneable {

    /**
     * The scheme, host and page paths are joined by the Uri.Builder constants below into entry
     * Uris; from() itself reads only query parameters and never looks at the scheme, host or path.
     */
    public final static String HOST = "h5.m.taobao.com";
    public final static String SCHEME = "http";
    public static final String RECORD_PAGE = "/taopai/capture.html";
    public static final String RECORD_PAGE_ALT = "/taopai/record.html";

    /**
     * The KEY_ constants name query parameters read by from(); RestrictTo only limits, at lint
     * level, where they are meant to be referenced.
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String BIZ_SCENE_ACFACE = "acface";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_ACTIVITY_ID = "activity_id";

    /**
     * shot_ratio carries the allowed-ratio value that parseAspectRatioBitmask remaps into bit
     * order. preset_record_aspect, the next key, picks the default ratio and is passed through
     * VideoRatio.getRatioBitmask before it is checked against that mask.
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_ASPECT_RATIO_BITMASK = "shot_ratio";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_ASPECT_RATIO_SHIFT = "preset_record_aspect";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_DLC_CHANNEL_CODE = "dlc_channel_code";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_ELEMENTS = "elements";

    /**
     * beautify_hidden, face_reshaper_off and face_detector_off are tested in from() with
     * UriSupport.hasKey rather than getBoolean, so the value given with the key is never read; the
     * same holds for back_camera and record_tag_on.
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_FACE_BEAUTIFY_OFF = "beautify_hidden";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_FACE_RESHAPER_OFF = "face_reshaper_off";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_FACE_DETECTOR_OFF = "face_detector_off";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_BACK_FACING_CAMERA = "back_camera";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_RECORD_TAG_ON = "record_tag_on";

    /**
     * show_video_pick is read twice: clearBitIfNot may clear FEATURE_RECORD_VIDEO_PICKER_BUTTON,
     * and the same key sets enableImport, which is what hasRecordVideoPickerButton actually
     * returns.
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_SHOW_VIDEO_PICK = "show_video_pick";

    /**
     * show_weitao_entry and sync_weitao default to true when absent, so both publish-to-weitao
     * feature bits end up set unless the Uri turns them off explicitly.
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_SHOW_WEITAO_ENTRY = "show_weitao_entry";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_DEFAULT_SYNC_WEITAO = "sync_weitao";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_PUBLISH_UI_HIDE_ITEM_ENTRY = "hide_item_entry";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_RECORD_UI_HIDE_FILTER_ENTRY = "record_filter_off";

    public static final String KEY_USER_PROFILE_ICON_OFF = "user_entry_off";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_EDIT_UI_FILTER_OFF = "edit_filter_off";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_RECORD_UI_PREVIEW_OFF = "record_preview_off";

    public static final String MISSION_ID = "missionID";

    public static final String UMI_MISSION_ID = "umiPubSession";

    /**
     * from() fills umiMissionId from this snake_case key, not from UMI_MISSION_ID above.
     */
    public static final String UMI_MISSION_ID_LOAD = "umi_pub_session";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_PUBLISH_TITLE = "publish_title";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_SHARE_SAVE_ON = "share_save_on";

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_RECORD_AUTO_ROTATE = "record_auto_rotate";

    /**
     * When present this overrides desiredVideoWidth, which otherwise keeps its initial 1280.
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_PRIV_DESIRED_VIDEO_WIDTH = "priv_desired_video_width";

    /**
     * item_id feeds two fields: topicGoodsID through UriSupport.getStringArray, and the single
     * itemId string.
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_TOPIC_GOODS_ID = "item_id";

    /**
     * Holds a JSON object string that from() parses with fastjson into trackParams.
     */
    public static final String KEY_TRACK_DATA = "trackdatas";

    /**
     * Sets minRecordDuration, whose default is DEFAULT_MIN_RECORD_DURATION (1). It is separate
     * from min_import_duration, which sets minDuration.
     */
    public static final String KEY_MIN_RECORD_DURATION = "min_duration";

    public static final String KEY_SYNC_UPLOAD_VIDEO_COVER = "sync_upload_video_cover";

    /**
     * Prebuilt entry Uri for the "qnMaterial" biz scene. Parsed by from(), it gives a back-facing
     * default lens and FEATURE_RECORD_TAG. The beautifier, reshaper and detector bits stay clear
     * because their off keys are present. getMaxDurationS accepts max_duration 180 as given,
     * because duration_limit_off is "1".
     */
    public static Uri URL_QN_MATERIAL_RECORD = new Uri.Builder()
            .scheme(SCHEME)
            .authority(HOST)
            .path(RECORD_PAGE)
            .appendQueryParameter("bizcode", "wantu_business")
            .appendQueryParameter("biztype", "qn_seller")
            .appendQueryParameter("special_effect_off", "1")
            .appendQueryParameter("speed_change_off", "1")//视频速度拉条隐藏
            .appendQueryParameter("record_music_entry_off", "1")
            .appendQueryParameter("preset_beautify_off", "1") // 是否隐藏美颜按钮
            .appendQueryParameter("beautify_hidden", "1") // 是否隐藏美颜按钮
            .appendQueryParameter("face_detector_off", "1")//人脸检测定
            .appendQueryParameter("face_reshaper_off", "1")//美型
            .appendQueryParameter("record_decals_off", "1")
            .appendQueryParameter("max_duration", "180")//录制时长
            .appendQueryParameter("back_camera", "1")//是否启动前后置相机
            .appendQueryParameter("disablebeautify", "0")
            .appendQueryParameter("preset_record_aspect", "1")//预置画幅比
            .appendQueryParameter("max_clip_duration", "180")//可剪辑的视频素材最大时长
            .appendQueryParameter("shot_ratio", "1111")//可支持的画幅比
            .appendQueryParameter("duration_limit_off", "1")//时长是否强制限制
            .appendQueryParameter("max_import_duration", "180")//视频素材最大时长
            .appendQueryParameter("biz_scene", "qnMaterial")//区分视频素材模块业务场景(千牛场景)
            .appendQueryParameter("record_tag_on", "1")
            .build();


    /**
     * Entry Uri for "qnShopAlbum". shop_tag_on makes getLinkGoodsCountMax return 10, and
     * video_pick_off is the key that clearBitIf checks for the picker bit. isQianniuShopScene,
     * isQianniuLinkItemScene and getPublishDescMaxLength all key off this biz scene.
     */
    public final static Uri URL_QN_SHOP_RECORD = new Uri.Builder().scheme(SCHEME)
            .authority(HOST)
            .path(RECORD_PAGE_ALT)
            .appendQueryParameter("bizcode", "wantu_business")
            .appendQueryParameter("biztype", "qn_seller")
            .appendQueryParameter("special_effect_off", "1")
            .appendQueryParameter("speed_change_off", "1")//视频速度拉条隐藏
            .appendQueryParameter("record_music_entry_off", "1")
            .appendQueryParameter("preset_beautify_off", "1") // 是否隐藏美颜按钮
            .appendQueryParameter("record_decals_off", "1")//覆盖贴片隐藏
            .appendQueryParameter("max_duration", "180")//录制时长
            .appendQueryParameter("back_camera", "1")//是否启动前后置相机
            .appendQueryParameter("disablebeautify", "0")//人脸美颜定
            .appendQueryParameter("preset_record_aspect", "2")//预置画幅比
            .appendQueryParameter("max_clip_duration", "180")//可剪辑的视频素材最大时长
            .appendQueryParameter("shot_ratio", "011")//可支持的画幅比
            .appendQueryParameter("duration_limit_off", "1")//时长是否强制限制

            .appendQueryParameter("max_import_duration", "180")//视频素材最大时长
            .appendQueryParameter("biz_scene", "qnShopAlbum")//新店录制
            .appendQueryParameter("video_tag_off", "1")//视频标签
            .appendQueryParameter("shop_tag_on", "1")//店内推荐标签
            .appendQueryParameter("beautify_hidden", "1")//表情美颜隐藏
            .appendQueryParameter("face_reshaper_off", "1")//美型
            .appendQueryParameter("face_detector_off", "1")//人脸检测
            .appendQueryParameter("video_pick_off", "1")//隐藏悬浮素材库
            .build();

    /**
     * Entry Uri for "qnWeitao". Without beautify_hidden, the beautifier bit depends only on
     * OrangeUtil.isBeautifyConfigEnabled(). Without duration_limit_off, a non-positive
     * max_duration would fall back to 60. This scene sends getPostRecordingPageUrl to the publish
     * page.
     */
    public final static Uri URL_QN_WEITAO_RECORD = new Uri.Builder().scheme(SCHEME)
            .authority(HOST)
            .path(RECORD_PAGE_ALT)
            .appendQueryParameter("bizcode", "wantu_weitao_seller")
            .appendQueryParameter("biztype", "weitao_seller")
            .appendQueryParameter("special_effect_off", "1")
            .appendQueryParameter("speed_change_off", "1")//视频速度拉条隐藏
            .appendQueryParameter("record_music_entry_off", "1")
            .appendQueryParameter("record_decals_off", "1")//覆盖贴片隐藏
            .appendQueryParameter("max_duration", "60")//录制时长
            .appendQueryParameter("back_camera", "1")//是否启动前后置相机
            .appendQueryParameter("preset_record_aspect", "2")//预置画幅比
            .appendQueryParameter("max_clip_duration", "180")//可剪辑的视频素材最大时长
            .appendQueryParameter("shot_ratio", "111")//可支持的画幅比
            .appendQueryParameter("biz_scene", "qnWeitao")
            .appendQueryParameter("face_reshaper_off", "1")//美型
            .appendQueryParameter("face_detector_off", "1")//人脸检测
            .appendQueryParameter("video_pick_off", "1")//隐藏悬浮素材库
            .build();


    /**
     * 商品详情
     */
    public final static Uri URL_QN_DETAIL_RECORD = new Uri.Builder().scheme(SCHEME)
            .authority(HOST)
            .path("/taopai/qn_picker.html")
            .appendQueryParameter("record_decals_off", "1")
            .appendQueryParameter("special_effect_off", "1")
            .appendQueryParameter("speed_change_off", "1")//视频速度拉条隐藏
            .appendQueryParameter("record_music_entry_off", "1")
            .appendQueryParameter("max_duration", "60")//录制时长
            .appendQueryParameter("bizcode", "wantu_business")
            .appendQueryParameter("biztype", "qn_seller")
            .appendQueryParameter("back_camera", "1")//启动后置相
            .appendQueryParameter("disablebeautify", "0")
            .appendQueryParameter("preset_record_aspect", "1")
            .appendQueryParameter("max_clip_duration", "180")//可剪辑的视频素材最大时长
            .appendQueryParameter("shot_ratio", "1011")//可支持的画幅定
            .appendQueryParameter("beautify_hidden", "1") // 是否隐藏美颜按钮
            .appendQueryParameter("biz_scene", "qnItem")
            .appendQueryParameter("face_reshaper_off", "1")//美型
            .appendQueryParameter("face_detector_off", "1")//人脸检
            .build();

    /**
     * isWeitaoBizType matches this list against bizType, not bizScene. Any bizType starting with
     * "weitao_" passes anyway, so "qnWeitao" is the only entry the prefix test does not already
     * cover.
     */
    private static final String[] BIZ_SCENE_LIST_WEITAO = new String[]{
            "weitao_item_relation",
            "weitao_daren",
            "weitao_seller",
            "qnWeitao"
    };
    /**
     * bizScene values for which isUseAlimedia returns true; the match is exact and case-sensitive.
     */
    private static final String[] BIZ_SCENE_LIST_ALIMEDIA = new String[]{
            "tbonion",
            "tbonion_rate"
    };
    /**
     * Scenes checked by adjustShowUserIconSence using exact string equality; a null or unlisted
     * scene yields false.
     */
    private static String[] mShowUserIconSceneList = new String[]{
            "weitao_item_relation",
            "weitao_daren",
            "weitao_seller",
            "go_high",
            "guang_ugc",
            "guang_pgc",
    };
    /**
     * static scene keys
     */
    public static final String SRC_SCENE_DEFAULT = "default";
    /**
     * srcScene starts as SRC_SCENE_DEFAULT and from() never changes it. isQianniuTemplateScene
     * compares srcScene with the literal "template", which equals SRC_SCENE_TEMPLATE.
     */
    public static final String SRC_SCENE_LOCAL = "localVideo";
    public static final String SRC_SCENE_TEMPLATE = "template";
    public static final String SRC_SCENE_FREE = "freeRecord";
    /**
     * Read through UriSupport.getBoolean with a default of false into recordRatioOff.
     */
    public final static String EXTRA_KEY_RECORD_RATIO_OFF = "record_ratio_off";
    /**
     * Returned by getMaxImportDurationS when max_import_duration is absent, empty or not an
     * integer.
     */
    public final static int DEFAULT_MAX_IMPORT_DURATION_S = 180;//s
    /**
     * Aspect masks use four bits with values 1, 2, 4 and 8, so the ALL mask is 15 and the TB
     * default is 7. from() ANDs parsed masks with ALL, which drops any higher bit.
     */
    public final static int VIDEO_RATIO_ALL_BITMASK = 1 | 1 << 1 | 1 << 2 | 1 << 3;
    public final static int VIDEO_RATIO_DEFAULT_BITMASK_TB = 1 | 1 << 1 | 1 << 2;
    public final static int VIDEO_RATIO_DEFAULT_BITMASK_QN = 1 | 1 << 1 | 1 << 2 | 1 << 3;
    /**
     * One bit per UI feature, stored in featureSet and tested through hasFeatureBit. Bits 0 to 4
     * depend on key presence or on OrangeUtil; most of the later bits are set unless their off key
     * reads true.
     */
    public static final int FEATURE_FACE_BEAUTIFIER = 1 << 0;
    public static final int FEATURE_FACE_RESHAPER = 1 << 1;
    public static final int FEATURE_FACE_DETECTOR = 1 << 2;
    public static final int FEATURE_RECORD_VIDEO_PICKER_BUTTON = 1 << 3;
    public static final int FEATURE_RECORD_TAG = 1 << 4;
    // fully controllable via
    // (FEATURE_DEFAULT_PUBLISH_TO_WEITAO | FEATURE_PUBLISH_TO_WEITAO_MUTABLE)
    public static final int FEATURE_DEFAULT_PUBLISH_TO_WEITAO = 1 << 5;
    public static final int FEATURE_PUBLISH_TO_WEITAO_MUTABLE = 1 << 6;
    public static final int FEATURE_PUBLISH_UI_ITEM_ENTRY = 1 << 7;
    public static final int FEATURE_RECORD_UI_FILTER_ENTRY = 1 << 8;
    public static final int FEATURE_USER_PROFILE_ICON = 1 << 9;
    public static final int FEATURE_RECORD_UI_PREVIEW = 1 << 10;
    public static final int FEATURE_EDIT_UI_FILTER = 1 << 11;
    public static final int FEATURE_EDIT_UI_CUT = 1 << 12;
    public static final int FEATURE_EDIT_UI_COVER = 1 << 13;
    /**
     * userType holds one of these ints, parsed from user_type. The methods that take a String
     * userType compare against the USER_TYPE_NAME_ strings instead; nothing in this class converts
     * between the two.
     */
    public static final int USER_TYPE_NORMAL = 0;
    /**
     * 商家/品牌
     */
    public static final int USER_TYPE_SELLER = 1;
    /**
     * 达人
     */
    public static final int USER_TYPE_TALENT = 2;
    /**
     * isSeller accepts only "seller" and "seller-daren". hasPublishVideoTags and
     * isDefaultPublishWeitao also accept "daren", and isPublishWeitaoMutable excludes only
     * "common".
     */
    public final static String USER_TYPE_NAME_COMMON = "common";
    public final static String USER_TYPE_NAME_SELLER = "seller";
    public final static String USER_TYPE_NAME_SELLER_DAREN = "seller-daren";
    public final static String USER_TYPE_NAME_DAREN = "daren";
    /**
     * isCommonTopic and isTopicMock test for TOPIC_TYPE_NORMAL and isQnaTopic for TOPIC_TYPE_QNA.
     * from() defaults topicType to 0, so a topic_id alone already makes isTopicMock true.
     */
    public static final int TOPIC_TYPE_NORMAL = 0;
    public static final int TOPIC_TYPE_QNA = 6;
    /**
     * getPublishDescMaxLength returns 50 for the "qnShopAlbum" scene and 60 for every other scene.
     */
    public static final int PUBLISH_DESC_LENGTH_MAX_QN_SHOP = 50;
    public static final int PUBLISH_DESC_LENGTH_MAX_TB = 60;
    /**
     * 视频拍摄最小时长默认值
     */
    static final int DEFAULT_MIN_RECORD_DURATION = 1;
    /**
     * Initial value of uploadProgressTimeoutMillis (5000 ms); from() does not override it.
     */
    static final int DEFAULT_UPLOAD_PROGRESS_TIMEOUT_MILLIS = 5 * 1000;
    public static final String KEY_DEGRADATION_CAMERA1 = "degradation_camera1";
    /**
     * Upper bound that getSanitizedGoodsCount and getSanitizedGoodsList apply to topicGoodsID.
     */
    public static final int MAX_GOODS_COUNT = 6;
    /**
     * Log tag for the invalid-ratio errors that from() logs before falling back.
     */
    private static final String TAG = "CreateInfo";
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public final static String KEY_USER_NAME = "longNick";
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public final static String KEY_USER_ID = "userId";
    /**
     * from() still honours this key: clearBitIf clears FEATURE_RECORD_VIDEO_PICKER_BUTTON when it
     * reads true.
     */
    @Deprecated
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public final static String KEY_LOCAL_PICK_OFF = "video_pick_off";
    /**
     * from() does not read preset_beautify_off; only beautify_hidden affects the beautifier bit.
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public final static String KEY_FACE_BEAUTIFY_OFF_LEGACY = "preset_beautify_off";
    /**
     * Both keys default to false and set enableCutRatio and enablePreCut.
     */
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_IMAGE_RATIO_ENABLE = "image_ratio_enable";
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static final String KEY_IMAGE_PRECUT_ENABLE = "image_precut_enable";

    /**
     * Set from hide_item_entry, the same key that withholds FEATURE_PUBLISH_UI_ITEM_ENTRY.
     */
    public boolean hideItemEntry;
    public boolean hideLocationEntry;
    @Deprecated
    public String videoPath;
    @Deprecated
    public String coverImagePath;
    public String coverImageCdnUrl;
    /**
     * from() gives photoMax a default of 6 and photoMin a default of 0, but both fields start at
     * 0; an instance built with new rather than from() keeps photoMax at 0.
     */
    public int photoMax;
    public int photoMin;
    public String uniSence;
    public String umiMissionId;
    public String productChooserUrl;
    public int videoMax;
    public int textMax;
    public String textTips;

    /**
     * Replaced wholesale by the parsed trackdatas object when that key is non-empty; otherwise
     * this empty HashMap stays.
     */
    public Map<String, String> trackParams = new HashMap<>();

    /**
     * After from() this is a single bit contained in aspectRatioBitmask. The initial 2 is bit 1,
     * and the initial mask allows all four ratios.
     */
    public int defaultAspectRatio = 2;         //预设的画幅比
    public int aspectRatioBitmask = VIDEO_RATIO_ALL_BITMASK;
    public String sellerId;
    public String materialId;
    public String itemIds;
    public String itemId;
    public String maxItemCount;

    /**
     * Import minimum returned by getVideoImportMinDurationS. from() replaces it only when
     * min_import_duration parses as an int, so an unparsable value keeps 2.
     */
    public int minDuration = 2;//视频导入
    public int desiredVideoWidth = 1280;
    public String bizScene;
    public String bizCode;
    public String bizType;
    public String bizLine;
    public String mediaCheck;
    public String onionPoseTemplateCloseMethod;
    public String onionFittingRoomRefId;
    public String onionFittingScene;
    public boolean pasterEntryOff;
    public boolean videoTagOff;
    public boolean rateOff;
    @Deprecated
    public String stickerUrl;
    @Deprecated
    public String stickerName;
    @Deprecated
    public String selectedPoseId;
    public String templateId;
    /**
     * 渠道 id
     * 正常投放：1
     * 直播：8
     * 走洋葱 ugccontent 的发布：131
     * 为 0 时根据 bizScene 推断
     */
    public int contentChannelCode = 0;
    public boolean shopTagOn;
    public boolean syncPublish;
    public boolean syncUpload;
    /**
     * Read only through isOpenDraftAutoSave, which returns false whenever
     * OrangeUtil.isDraftAutoSaveEnabled() is false, whatever this field holds.
     */
    private boolean openDraftAutoSave;
    /**
     * -1 means not configured. from() overwrites it only when record_template_open_method is
     * non-empty and parses; a NumberFormatException is printed and ignored.
     */
    public int recordTemplateOpenMethod = -1;
    /**
     * from() sets this true exactly when record_template_ids is absent or empty.
     */
    public boolean recordTemplateOff;
    public String recordTemplateIds;
    public boolean canSkip;
    public boolean guideVisible;
    public int userType;
    public String topicBizId;
    public String topicBizType;
    public String[] topicGoodsID;
    public String topicId;
    public String topicTitle;
    public int topicType;
    public int theme;
    public String musicId;
    public String musicUrl;
    /**
     * from() sets this with Long.parseLong, which sits outside any try, so a non-numeric
     * music_start_ms throws out of from().
     */
    public long musicStartMs = 0L;
    public String draftId;
    /**
     * Hashtable throws NullPointerException on null keys or values, unlike the HashMap used for
     * trackParams and extraParams.
     */
    public Map<String, String> ugcExtraMap = new Hashtable<>();
    /**
     * The whole entry Uri kept as a string. getParameters re-parses it, so it reflects the
     * original query and not later put() calls.
     */
    @Nullable
    public String uri;
    public String publishTitle;
    public String srcScene = SRC_SCENE_DEFAULT;
    public boolean autoRotate = false;
    /**
     * 视频拍摄最小时长
     */
    public int minRecordDuration = DEFAULT_MIN_RECORD_DURATION;
    public boolean recordMusicOff;
    public boolean recordRatioOff;
    public int uploadProgressTimeoutMillis = DEFAULT_UPLOAD_PROGRESS_TIMEOUT_MILLIS;
    public String activityId;
    public String scene;
    /**
     * After from() this holds UriSupport.getExtraParams(uri). get, put, clearExtraParam and the
     * duration, quality and editor-flag getters all work on this map; put() creates it if it is
     * null.
     */
    public Map<String, String> extraParams;
    /**
     * from() sets this with ReturnType.parse, passing UPLOAD_MANAGER as the second argument.
     * isUploadManagerOff, isDirectToEdit, fixReturnPage and isReturnPage all compare against it.
     */
    public ReturnType returnPage;
    public String mediaType;
    public String elements;
    public boolean enableCutRatio;
    public boolean enablePreCut;
    public boolean enableCutTouch;
    public int musicSelectPageChannelId = Integer.MAX_VALUE;
    public boolean enableTimeLine;
    public boolean recordMaxLimited;
    public boolean syncUploadVideoCover;
    public String onionFittingSellId;
    public String onionFittingRoomStoreId;
    public boolean editorOff;
    public boolean filterOpen;
    /**
     * from() never sets locationOff, so isLocationOff reflects only direct assignment; the
     * location_entry key sets hideLocationEntry instead.
     */
    public boolean locationOff;
    public boolean recordFilterOff;
    public boolean recordFlashOff;
    public boolean recordTimerOff;
    public boolean recordCamRotateOff;
    public boolean picRatioOff;
    public boolean picFlashOff;
    public boolean picCamRotateOff;
    /**
     * The picture pair follows the same rule as the video pair: picAspectRatioBitmask comes from
     * pic_shot_ratio, and picDefaultAspectRatio is a single bit of that mask taken from
     * preset_pic_aspect.
     */
    public int picDefaultAspectRatio = 2;
    public int picAspectRatioBitmask = VIDEO_RATIO_DEFAULT_BITMASK_QN;
    public int picDefaultLensFacing = 0;
    public String onionSelectedPoseIds;
    /**
     * -1 means no template. getProductTemplateId also returns -1 when
     * OrangeUtil.isProductTemplateEnabled() is false, and getImageStickerTemplateId substitutes a
     * fixed id for -1.
     */
    public long productTemplateId = -1;
    /**
     * 1 when the back_camera key is present, 0 otherwise; the value given with the key is ignored.
     */
    public int defaultLensFacing = 0;
    public String missionId = "";
    /**
     * from() does not set editorMode. The is...EditorMode checks, isMusicEditable and
     * fixReturnPage only see "filter", "preview", "clip" or "music" if a caller assigns it.
     */
    public String editorMode;
    public String outPutDir;
    public String videoPreset;
    public boolean isDegradeTaopai;
    /**
     * Fallback maximum recording time in seconds, used by obtainMaxRecordTime when max_duration is
     * missing, unparsable, or non-positive while the duration limit is on.
     */
    private int time = 60;//录制最大时长限制
    /**
     * Bitwise OR of the FEATURE_ constants built by from(). enableFaceBeautifier can add a bit
     * later; nothing else in this class changes it.
     */
    public int featureSet;
    public boolean hasAnimation;
    public boolean shareSave;
    public boolean shareUseBottomCoverButton;
    public boolean sharedDescOff;
    public boolean includeSerializable;
    private RecordingGuide recordingGuide;

    public boolean enableImport;//是否允许引入素材功能
    public boolean enableImageFilter;
    public boolean enableImageSticker;
    public boolean enableImageEdit;
    public boolean enableImageCut;
    public boolean enableImageGoods;
    public boolean enableImageTag;
    /**
     * Default to {1280, 720} and {1920, 1080} unless camera_video_size or camera_picture_size is
     * given.
     */
    public int[] cameraVideoSize;
    public int[] cameraPictureSize;

    /**
     * Uri-side flag; isDegradationCamera1 ORs it with the remote configuration value.
     */
    private boolean mDegradationCamera1;

    public boolean highResPhoto;

    @Deprecated
    public String userId;
    public String userName;

    public String extensionScene;

    /**
     * Arrays.asList wraps the array without copying, so each call is a linear scan of the six
     * scene names.
     */
    public static boolean adjustShowUserIconSence(String scene) {
        if (Arrays.asList(mShowUserIconSceneList).contains(scene)) {
            return true;
        }
        return false;
    }

    /**
     * Clears bit only when the key reads true. An absent key reads as false, so the bit is kept;
     * for example featureSet 8 with video_pick_off true becomes 0.
     */
    private static int clearBitIf(int featureSet, int bit, Uri uri, String key) {
        return UriSupport.getBoolean(uri, key, false) ? (featureSet & (~bit)) : featureSet;
    }

    /**
     * Mirror image of clearBitIf: the default is true, so only a key that explicitly reads false
     * clears the bit.
     */
    private static int clearBitIfNot(int featureSet, int bit, Uri uri, String key) {
        return UriSupport.getBoolean(uri, key, true) ? featureSet : (featureSet & (~bit));
    }

    /**
     * A null uri returns a bare instance with featureSet 0, so every hasFeatureBit test is false,
     * while the aspect masks keep their initial 15 and 2. Otherwise the steps below fill every
     * field from the query, and the biz scene is also pushed into the static tracker fields.
     */
    public static TaopaiParams from(Uri uri) {
        TaopaiParams from = new TaopaiParams();
        if (uri == null) {
            return from;
        }

        // 0 leaves the channel to be inferred by getContentChannelCode from the biz scene.
        from.contentChannelCode = UriSupport.getInt(uri, KEY_DLC_CHANNEL_CODE, 0);
        from.defaultLensFacing = UriSupport.hasKey(uri, KEY_BACK_FACING_CAMERA) ? 1 : 0;
        from.uri = uri.toString();
        // bizcode falls back to BuildConfig.DEFAULT_BIZ_CODE when decoding yields null, but
        // biztype has no fallback, so canPublish is false unless biztype is supplied.
        from.bizCode = Uri.decode(uri.getQueryParameter("bizcode"));
        if (from.bizCode == null) {
            from.bizCode = BuildConfig.DEFAULT_BIZ_CODE;
        }
        from.bizType = Uri.decode(uri.getQueryParameter("biztype"));
        from.videoPath = Uri.decode(uri.getQueryParameter("video_path"));
        from.returnPage = ReturnType.parse(Uri.decode(uri.getQueryParameter("return_page")), ReturnType.UPLOAD_MANAGER);

        from.topicBizId = Uri.decode(uri.getQueryParameter("topic_bizid"));
        from.topicBizType = Uri.decode(uri.getQueryParameter("topic_biztype"));

        from.materialId = Uri.decode(uri.getQueryParameter("material_id"));
        from.topicGoodsID = UriSupport.getStringArray(uri, KEY_TOPIC_GOODS_ID);


        // These flags are true only for the exact string "1"; "true" or "01" leave them false.
        from.rateOff = TextUtils.equals(Uri.decode(uri.getQueryParameter("speed_change_off")), "1");
        from.pasterEntryOff = TextUtils.equals(Uri.decode(uri.getQueryParameter("record_decals_off")), "1");

        from.stickerUrl = uri.getQueryParameter("sticker_url");
        from.stickerName = uri.getQueryParameter("sticker_name");

        from.bizScene = Uri.decode(uri.getQueryParameter("biz_scene"));
        // Static fields shared process-wide: every call to from() overwrites them, including with
        // null, so the scene seen by later tracking is that of the last parsed Uri.
        TPUTUtil.defaultBizScene = from.bizScene;
        Tracker.defaultBizScene = from.bizScene;

        from.pasterEntryOff = TextUtils.equals(Uri.decode(uri.getQueryParameter("record_decals_off")), "1");
        from.videoTagOff = TextUtils.equals(Uri.decode(uri.getQueryParameter("video_tag_off")), "1");
        // Music is off when either record_music_off or record_music_entry_off equals "1".
        from.recordMusicOff = TextUtils.equals(Uri.decode(uri.getQueryParameter("record_music_off")), "1")
                || TextUtils.equals(Uri.decode(uri.getQueryParameter("record_music_entry_off")), "1");
        from.recordRatioOff = UriSupport.getBoolean(uri, EXTRA_KEY_RECORD_RATIO_OFF, false);

        from.syncPublish = TextUtils.equals(Uri.decode(uri.getQueryParameter("sync_publish")), "1");
        if (from.syncPublish) {
            //如果是同步发布，那说明后面一定会触发upload
            from.syncUpload = true;
        } else {
            from.syncUpload = TextUtils.equals(Uri.decode(uri.getQueryParameter("sync_upload")), "1");
        }
        from.setOpenDraftAutoSave(TextUtils.equals(Uri.decode(uri.getQueryParameter("open_draft_auto_save")), "1"));

        from.shopTagOn = TextUtils.equals(Uri.decode(uri.getQueryParameter("shop_tag_on")), "1");

        // theme_style is passed to ThemeType.getTheme without Uri.decode, unlike most string
        // fields.
        from.theme = ThemeType.getTheme(uri.getQueryParameter("theme_style"));

        from.desiredVideoWidth = UriSupport.getInt(uri, KEY_PRIV_DESIRED_VIDEO_WIDTH, from.desiredVideoWidth);

        from.extraParams = UriSupport.getExtraParams(uri);

        // trackdatas is parsed by fastjson into a JSON object and cast through a raw Map.
        // Malformed JSON is not caught here and propagates out of from().
        String trackDatas = uri.getQueryParameter(KEY_TRACK_DATA);
        if (!TextUtils.isEmpty(trackDatas)) {
            from.trackParams = (Map<String, String>) (Map) JSON.parseObject(trackDatas);
        }

        // feature set
        int featureSet = TaopaiParams.FEATURE_RECORD_VIDEO_PICKER_BUTTON | FEATURE_EDIT_UI_FILTER;

        // The beautifier bit needs both OrangeUtil.isBeautifyConfigEnabled() and the absence of
        // beautify_hidden. The reshaper and detector bits need only the absence of their own off
        // keys.
        boolean faceBeautifierDisabled = UriSupport.hasKey(uri, KEY_FACE_BEAUTIFY_OFF);
        if (OrangeUtil.isBeautifyConfigEnabled() && !faceBeautifierDisabled) {
            featureSet |= FEATURE_FACE_BEAUTIFIER;
        }
        if (!UriSupport.hasKey(uri, KEY_FACE_RESHAPER_OFF)) {
            featureSet |= FEATURE_FACE_RESHAPER;
        }
        if (!UriSupport.hasKey(uri, KEY_FACE_DETECTOR_OFF)) {
            featureSet |= FEATURE_FACE_DETECTOR;
        }
        // Unlike the bits above, the record-tag bit is opt-in: it is set only when record_tag_on
        // is present.
        if (UriSupport.hasKey(uri, KEY_RECORD_TAG_ON)) {
            featureSet |= FEATURE_RECORD_TAG;
        }
        // 本地视频选取
        featureSet = clearBitIfNot(featureSet, FEATURE_RECORD_VIDEO_PICKER_BUTTON, uri, KEY_SHOW_VIDEO_PICK);
        // Both keys can clear the picker bit: show_video_pick reading false, or video_pick_off
        // reading true. For example, show_video_pick=1 together with video_pick_off=1 still clears
        // it.
        featureSet = clearBitIf(featureSet, FEATURE_RECORD_VIDEO_PICKER_BUTTON, uri, KEY_LOCAL_PICK_OFF);
        // Both weitao bits default to on, so isDefaultPublishWeitao and isPublishWeitaoMutable see
        // them set unless the Uri says otherwise.
        if (UriSupport.getBoolean(uri, KEY_SHOW_WEITAO_ENTRY, true)) {
            featureSet |= FEATURE_PUBLISH_TO_WEITAO_MUTABLE;
        }

        if (UriSupport.getBoolean(uri, KEY_DEFAULT_SYNC_WEITAO, true)) {
            featureSet |= FEATURE_DEFAULT_PUBLISH_TO_WEITAO;
        }

        // Inverted keys: a false or absent hide or off flag sets the feature bit.
        if (!UriSupport.getBoolean(uri, KEY_PUBLISH_UI_HIDE_ITEM_ENTRY, false)) {
            featureSet |= FEATURE_PUBLISH_UI_ITEM_ENTRY;
        }
        if (!UriSupport.getBoolean(uri, KEY_RECORD_UI_HIDE_FILTER_ENTRY, false)) {
            featureSet |= FEATURE_RECORD_UI_FILTER_ENTRY;
        }
        if (!UriSupport.getBoolean(uri, KEY_USER_PROFILE_ICON_OFF, false)) {
            featureSet |= FEATURE_USER_PROFILE_ICON;
        }
        if (!UriSupport.getBoolean(uri, KEY_RECORD_UI_PREVIEW_OFF, false)) {
            featureSet |= FEATURE_RECORD_UI_PREVIEW;
        }
        // FEATURE_EDIT_UI_FILTER starts set in the initial featureSet, so this key can only remove
        // it.
        if (UriSupport.getBoolean(uri, KEY_EDIT_UI_FILTER_OFF, false)) {
            featureSet &= (~FEATURE_EDIT_UI_FILTER);
        }
        if (!UriSupport.getBoolean(uri, "edit_cut_off", false)) {
            featureSet |= FEATURE_EDIT_UI_CUT;
        }
        if (!UriSupport.getBoolean(uri, "edit_cover_off", false)) {
            featureSet |= FEATURE_EDIT_UI_COVER;
        }

        from.featureSet = featureSet;
        from.userType = UriSupport.getInt(uri, "user_type", USER_TYPE_NORMAL);
        from.topicId = uri.getQueryParameter("topic_id");
        from.topicTitle = uri.getQueryParameter("topic_title");
        uri.getQueryParameter("topic_type");
        // topicType defaults to 0 (TOPIC_TYPE_NORMAL) when topic_type is absent.
        from.topicType = UriSupport.getInt(uri, "topic_type", 0);
        from.musicId = uri.getQueryParameter("music_id");
        from.musicUrl = uri.getQueryParameter("music_url");

        String musicStartMs = uri.getQueryParameter("music_start_ms");
        if (!TextUtils.isEmpty(musicStartMs)) {
            from.musicStartMs = Long.parseLong(musicStartMs);
        }

        from.publishTitle = uri.getQueryParameter(KEY_PUBLISH_TITLE);

        // 录制拍摄
        int shotRatioOff = parseAspectRatioBitmask(uri, "shot_ratio");
        // For example, a parsed mask of 0 (absent or unusable shot_ratio) becomes 15, so every
        // ratio is allowed and an error is logged.
        shotRatioOff &= VIDEO_RATIO_ALL_BITMASK;
        if (shotRatioOff == 0) {
            shotRatioOff = VIDEO_RATIO_ALL_BITMASK;
            Log.e(TAG, "invalid aspect ratio bitmask");
        }

        // A negative or absent preset becomes 0 before the AND, which forces the fallback below.
        int defaultAspectRatio = UriSupport.getInt(uri, KEY_ASPECT_RATIO_SHIFT, -1);
        defaultAspectRatio = (defaultAspectRatio >= 0) ? VideoRatio.getRatioBitmask(defaultAspectRatio) : 0;
        defaultAspectRatio &= shotRatioOff;

        // Zero and multi-bit values both fail the single-bit test. The fallback is the lowest
        // allowed ratio: with mask 6 (binary 0110) and preset bitmask 1, the AND gives 0, so the
        // default becomes 1 << numberOfTrailingZeros(6) = 2.
        if (1 != Integer.bitCount(defaultAspectRatio) || defaultAspectRatio == 0) {
            Log.e(TAG, "invalid video aspect ratio");
            defaultAspectRatio = 1 << Integer.numberOfTrailingZeros(shotRatioOff);
        }

        from.aspectRatioBitmask = shotRatioOff;
        from.defaultAspectRatio = defaultAspectRatio;

        from.recordTemplateIds = uri.getQueryParameter("record_template_ids");
        // A non-empty record_template_ids turns templates on; an absent or empty one turns them
        // off.
        from.recordTemplateOff = TextUtils.isEmpty(from.recordTemplateIds);//只要有配置进来就打开
        try {
            String method = uri.getQueryParameter("record_template_open_method");
            if (!TextUtils.isEmpty(method)) {
                from.recordTemplateOpenMethod = Integer.parseInt(method);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //时长
        try {
            // A parse failure is printed and ignored, so minDuration keeps its previous value of
            // 2.
            String minImportDuration = uri.getQueryParameter("min_import_duration");
            if (!TextUtils.isEmpty(minImportDuration)) {
                from.minDuration = Integer.parseInt(minImportDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        from.minRecordDuration = UriSupport.getInt(uri, KEY_MIN_RECORD_DURATION, from.minRecordDuration);

        // Key presence alone turns shareSave on.
        from.shareSave = UriSupport.hasKey(uri, KEY_SHARE_SAVE_ON);
        from.autoRotate = UriSupport.getBoolean(uri, KEY_RECORD_AUTO_ROTATE, false);
        //用户信息
        from.userName = uri.getQueryParameter(KEY_USER_NAME);
        from.userId = uri.getQueryParameter(KEY_USER_ID);
        from.activityId = uri.getQueryParameter(KEY_ACTIVITY_ID);
        from.mediaType = uri.getQueryParameter("media_type");
        // canskip and guidevisible are read with UriSupport.getFlag rather than getBoolean;
        // guidevisible defaults to true.
        boolean canSkip = UriSupport.getFlag(uri, "canskip", false);
        from.canSkip = canSkip;
        from.enableImport = UriSupport.getBoolean(uri, KEY_SHOW_VIDEO_PICK, true);
        from.guideVisible = UriSupport.getFlag(uri, "guidevisible", true);
        from.hideItemEntry = UriSupport.getBoolean(uri, KEY_PUBLISH_UI_HIDE_ITEM_ENTRY, false);
        from.hideLocationEntry = UriSupport.getBoolean(uri, "location_entry", false);

        // Defaults: at most 6 photos, at least 0, one video, 1000 text characters.
        from.photoMax = UriSupport.getInt(uri, "photo_max", 6);
        from.photoMin = UriSupport.getInt(uri, "photo_min", 0);
        from.uniSence = uri.getQueryParameter("uni_sence");
        from.umiMissionId = uri.getQueryParameter(UMI_MISSION_ID_LOAD);
        from.productChooserUrl = uri.getQueryParameter("productChooserUrl");
        from.videoMax = UriSupport.getInt(uri, "video_max", 1);
        from.textMax = UriSupport.getInt(uri, "text_max", 1000);
        from.textTips = uri.getQueryParameter("text_tips");
        from.mediaCheck = uri.getQueryParameter("media_check");
        from.sellerId = uri.getQueryParameter("sellerId");
        from.itemIds = uri.getQueryParameter("item_ids");
        from.itemId = uri.getQueryParameter("item_id");
        from.maxItemCount = uri.getQueryParameter("item_max");
        from.enableImageFilter = UriSupport.getBoolean(uri, "image_filter_enable", true);
        from.enableImageSticker = UriSupport.getBoolean(uri, "image_sticker_enable", true);
        from.enableImageEdit = UriSupport.getBoolean(uri, "image_edit_enable", true);
        from.enableImageCut = UriSupport.getBoolean(uri, "image_cut_enable", false);
        from.enableImageGoods = UriSupport.getBoolean(uri, "image_goods_enable", false);
        from.enableImageTag = UriSupport.getBoolean(uri, "image_tag_enable", false);
        from.enableTimeLine = UriSupport.getBoolean(uri, "timeline_enable", true);
        from.recordMaxLimited = UriSupport.getBoolean(uri, "record_max_limited", false);

        from.enableCutTouch = UriSupport.getBoolean(uri, "clip_touch_enable", true);
        from.elements = uri.getQueryParameter(KEY_ELEMENTS);

        from.enableCutRatio = UriSupport.getBoolean(uri, KEY_IMAGE_RATIO_ENABLE, false);
        from.enablePreCut = UriSupport.getBoolean(uri, KEY_IMAGE_PRECUT_ENABLE, false);
        from.syncUploadVideoCover = UriSupport.getBoolean(uri, KEY_SYNC_UPLOAD_VIDEO_COVER, false);
        // Reads the same sellerId key as sellerId, so the two fields always match after from().
        from.onionFittingSellId = uri.getQueryParameter("sellerId");
        from.onionFittingRoomStoreId = uri.getQueryParameter("storeId");
        from.onionFittingRoomRefId = uri.getQueryParameter("ref_id");
        from.onionFittingScene = uri.getQueryParameter("ugc_scene");
        from.onionSelectedPoseIds = uri.getQueryParameter("selected_pose_ids");
        from.onionPoseTemplateCloseMethod = uri.getQueryParameter("pose_template_close_method");
        from.mDegradationCamera1 = UriSupport.getBoolean(uri, KEY_DEGRADATION_CAMERA1, false);
        from.draftId = uri.getQueryParameter("draftId");
        // Defaults to true when included_serializable is absent.
        from.includeSerializable = UriSupport.getBoolean(uri, "included_serializable", true);
        from.scene = Uri.decode(uri.getQueryParameter("scene"));
        // When scene is absent, it is built from bizScene plus the decoded return_page. String
        // concatenation turns null into "null", so biz_scene=qnItem with no return_page gives
        // "qnItemnull".
        if (TextUtils.isEmpty(from.scene)) {
            from.scene = from.bizScene + Uri.decode(uri.getQueryParameter("return_page"));
        }

        from.editorOff = UriSupport.getBoolean(uri, "preview_editor_off", false);

        from.recordFlashOff = UriSupport.getBoolean(uri, "record_flash_off", false);
        from.recordTimerOff = UriSupport.getBoolean(uri, "record_timer_off", false);
        from.recordCamRotateOff = UriSupport.getBoolean(uri, "record_camrotate_off", false);



        //照片拍摄
        from.picRatioOff = UriSupport.getBoolean(uri, "pic_ratio_off", false);
        int picAspectRatio = parseAspectRatioBitmask(uri, "pic_shot_ratio");
        // Same validation as the video ratios, applied to pic_shot_ratio; a zero mask becomes 15.
        picAspectRatio &= VIDEO_RATIO_ALL_BITMASK;
        if (picAspectRatio == 0) {
            // all enabled
            picAspectRatio = VIDEO_RATIO_ALL_BITMASK;
            Log.e(TAG, "invalid aspect ratio bitmask");
        }

        int picDef = UriSupport.getInt(uri, "preset_pic_aspect", -1);
        picDef = (picDef >= 0) ? VideoRatio.getRatioBitmask(picDef) : 0;
        picDef &= picAspectRatio;
        // The picture default falls back to the lowest allowed ratio, as in the video case.
        if (1 != Integer.bitCount(picDef) || picDef == 0) {
            Log.e(TAG, "invalid video aspect ratio");
            picDef = 1 << Integer.numberOfTrailingZeros(picAspectRatio);
        }

        from.picAspectRatioBitmask = picAspectRatio;
        from.picDefaultAspectRatio = picDef;
        from.picFlashOff = UriSupport.getBoolean(uri, "pic_flash_off", false);
        from.picCamRotateOff = UriSupport.getBoolean(uri, "pic_camrotate_off", false);
        // 1 when pic_back_camera is present, 0 otherwise.
        from.picDefaultLensFacing = UriSupport.hasKey(uri, "pic_back_camera") ? 0x1 : 0x0;

        // -1 when m_template_id is absent; the Orange gate is applied later, in
        // getProductTemplateId.
        from.productTemplateId =  UriSupport.getLong(uri, "m_template_id", -1L);//读取产品模板


        from.highResPhoto = UriSupport.getBoolean(uri, "high_res_photo", false);
        from.cameraVideoSize = UriSupport.getIntArray(uri, "camera_video_size", new int[]{1280, 720});
        from.cameraPictureSize = UriSupport.getIntArray(uri, "camera_picture_size", new int[]{1920, 1080});

        from.videoPreset = uri.getQueryParameter("video_preset");
        from.extensionScene = Uri.decode(uri.getQueryParameter("tpb_extension_scene"));

        return from;
    }

    /**
     * Splits a mask into its single-bit values in ascending order; for example 11 (binary 1011)
     * gives [1, 2, 8]. Bit 31 is never returned, because its AND result is negative and fails the
     * > 0 test.
     */
    public static ArrayList<Integer> getRatioSupported(int value) {
        ArrayList<Integer> ratios = new ArrayList<Integer>();
        for (int i = 0; i < 32; i++) {
            int ratio = 0x1 << i;
            if ((value & ratio) > 0) {
                ratios.add(ratio);
            }
        }
        return ratios;
    }

    /**
     * 供业务改动使用，建议直接使用成员变量，而不是调用本方法
     */
    @NonNull
    public static String getScene(@NonNull Uri uri) {
        // Unlike from(), this reads raw query values without Uri.decode. It shares the "null"
        // concatenation result when biz_scene or return_page is missing.
        String ret = uri.getQueryParameter("scene");
        if (!TextUtils.isEmpty(ret)) {
            return ret;
        }

        String bizScene = uri.getQueryParameter("biz_scene");
        String rp = uri.getQueryParameter("return_page");
        ret = "" + bizScene + rp;

        return ret;
    }

    public static int getTheme(Intent intent) {
        // Reads taopai_theme from the intent and falls back to ThemeType.getTheme("") when that
        // extra is absent.
        return intent.getIntExtra("taopai_theme", ThemeType.getTheme(""));
    }

    public static String getUserId(Uri uri) {
        return uri.getQueryParameter(KEY_USER_ID);
    }

    public static String getUserName(Uri uri) {
        return uri.getQueryParameter(KEY_USER_NAME);
    }

    public static boolean isSeller(String userType) {
        // Null or empty input returns false before the switch, which would throw
        // NullPointerException on a null string.
        if (TextUtils.isEmpty(userType)) {
            return false;
        }

        switch (userType) {
            case USER_TYPE_NAME_SELLER:
            case USER_TYPE_NAME_SELLER_DAREN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Remaps the raw value's bits into the ratio bit order: raw bit 0 becomes mask bit 1, raw bit
     * 1 becomes bit 2, raw bit 2 becomes bit 0, and bit 3 stays bit 3. For example, raw 5 (bits 0
     * and 2) gives mask 2 | 1 = 3.
     */
    static int parseAspectRatioBitmask(Uri uri, String key) {
        int ret = UriSupport.getIntMasked(uri, key, 2, 0);
        int mask = 0;
        if ((ret & (0x1 << 0)) > 0) {
            mask |= 0x1 << 1;
        }

        if ((ret & (0x1 << 1)) > 0) {
            mask |= 0x1 << 2;
        }

        if ((ret & (0x1 << 2)) > 0) {
            mask |= 0x1 << 0;
        }

        if ((ret & (0x1 << 3)) > 0) {
            mask |= 0x1 << 3;
        }

        return mask;
    }

    public boolean hasFeatureBit(int featureBit) {
        // With a multi-bit argument this is true when any of those bits is set, not all of them.
        return (featureSet & featureBit) > 0;
    }

    public boolean isShopTagMode() {
        return shopTagOn;
    }

    private boolean isQianniuWeitaoBizType() {
        // These scene predicates are exact, case-sensitive comparisons with literal bizScene
        // values, so a null bizScene makes each of them false.
        return "qnWeitao".equals(bizScene);
    }

    public boolean isQianniuShopScene() {
        return "qnShopAlbum".equals(bizScene);
    }

    public boolean isQianniuTemplateScene() {
        return "template".equals(srcScene);
    }

    /**
     * 商品详情页
     */
    public boolean isQianniuDetailBizType() {
        return "qnItem".equals(bizScene);
    }

    /**
     * 需跳转商品列表: 千牛话题,千牛店铺
     */
    public boolean isQianniuLinkItemScene() {
        return "qnWeitao".equals(bizScene) || "qnShopAlbum".equals(bizScene);
    }

    public boolean isMaterialScene() {
        return "qnMaterial".equals(bizScene);
    }

    public boolean isMaterialRecordTag() {
        // True only when the scene is "qnMaterial" and record_tag_on was present at parse time.
        return "qnMaterial".equals(bizScene) && hasFeatureBit(FEATURE_RECORD_TAG);
    }

    public boolean hasPublishWeitaoInGoHi() {
        // Uses the int userType parsed from user_type; every value other than 1 or 2 gives false.
        return userType == USER_TYPE_SELLER || userType == USER_TYPE_TALENT;
    }

    public boolean isUserTypeNormal() {
        return userType == USER_TYPE_NORMAL;
    }

    /**
     * 是否走直接发wei淘拍摄场景
     */
    public boolean isPublishBizType() {
        // Returns true unconditionally, whatever the scene.
        return true;
    }

    public boolean canPublish() {
        // Both bizCode and bizType must be non-empty; from() guarantees only bizCode, through its
        // fallback.
        return !TextUtils.isEmpty(bizCode) && !TextUtils.isEmpty(bizType);
    }

    /**
     * 是否走统一发布流程
     */
    public boolean isUniPublishBizType() {
        // Prefix test on bizScene; a null bizScene is rejected before startsWith is called.
        return bizScene != null && bizScene.startsWith("unipublish_");
    }

    /**
     * 是否走洋葱发布流程 !!!(这里包含了Fitting Room)
     */
    public boolean isOnionBizType() {
        // Covers "tbonion", "tbonion_rate" and the fitting-room scene; getContentChannelCode maps
        // all three to channel 131.
        return "tbonion".equals(bizScene) || isOnionFittingRoomBizScene() || "tbonion_rate".equals(bizScene);
    }

    public boolean isOnionFittingRoomBizScene() {
        return "tbonion_fitting_room".equals(bizScene);
    }

    public boolean isOnionOrRate() {
        return "onion_zone".equals(bizType) || "rateVideo".equals(bizType);
    }

    public boolean isPoseActive() {
        // Either bizType "onion_zone" with an onion or rate scene and non-empty selected_pose_ids,
        // or the fitting-room scene on its own.
        return ("onion_zone".equals(bizType) && ("tbonion".equals(bizScene) || "tbonion_rate".equals(bizScene)) && !TextUtils.isEmpty(onionSelectedPoseIds)) || isOnionFittingRoomBizScene();
    }

    public boolean closePoseTemplateFirstly() {
        return "1".equals(onionPoseTemplateCloseMethod);
    }

    /**
     * 是否走统一微淘发布流程
     *
     * @return 微淘场景
     */
    public boolean isWeitaoBizType() {
        // For example, bizType "weitao_live" passes the prefix test, "qnWeitao" passes through the
        // list, and "seller" fails both.
        if (bizType != null) {
            if (Arrays.asList(BIZ_SCENE_LIST_WEITAO).contains(bizType)) {
                return true;
            }
            if (bizType.startsWith("weitao_")) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPublishVideoTags(@Nullable String userType) {
        // Requires videoTagOff to be false and a daren, seller or seller-daren userType; a null
        // userType gives false.
        return !videoTagOff && (USER_TYPE_NAME_DAREN.equals(userType)
                || USER_TYPE_NAME_SELLER.equals(userType)
                || USER_TYPE_NAME_SELLER_DAREN.equals(userType));
    }

    public boolean hasSmartRecommendation(@Nullable String userType) {
        // The remote switch OrangeUtil.isSmartRecommendState() must be on, and only the "daren"
        // user type qualifies.
        return OrangeUtil.isSmartRecommendState()
            && USER_TYPE_NAME_DAREN.equals(userType);
    }

    /**
     * 默认是否要同步到微淘
     * <pre>
     *   业务方指定的: 微淘业务场景
     *   业务方指定的: 同步到微淘
     * </pre>
     *
     * @param userType 达人或商家
     */
    public boolean isDefaultPublishWeitao(String userType) {
        // For example, userType "daren" with bizType "weitao_seller" gives true through
        // isWeitaoBizType. "seller" with bizType "other" gives true only if sync_weitao did not
        // read false. "common" or null always gives false.
        if (!TextUtils.isEmpty(userType)) {
            switch (userType) {
                case USER_TYPE_NAME_DAREN:
                case USER_TYPE_NAME_SELLER:
                case USER_TYPE_NAME_SELLER_DAREN:
                    if (isWeitaoBizType()) {
                        return true;
                    } else {
                        if (hasFeatureBit(FEATURE_DEFAULT_PUBLISH_TO_WEITAO)) {
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * 是否可以选择要不要推送微淘.
     * <p>
     * <pre>
     *   业务方指定的: 可配置: 同步到微淘
     *   非微淘业务场景
     *   用户类型不是普通用户
     * </pre>
     */
    public boolean isPublishWeitaoMutable(String userType) {
        // A null userType is not equal to "common", so it counts as a non-common user here.
        return (hasFeatureBit(FEATURE_PUBLISH_TO_WEITAO_MUTABLE)
                && !isWeitaoBizType()
                && !USER_TYPE_NAME_COMMON.equals(userType)) ? true : false;
    }

    public boolean isLinkToGoodsOff() {
        // Both branches reduce to the negation of FEATURE_PUBLISH_UI_ITEM_ENTRY, so whether the
        // scene is "qnWeitao" does not change the result.
        return isQianniuWeitaoBizType() ?
                !(hasFeatureBit(FEATURE_PUBLISH_UI_ITEM_ENTRY) && isQianniuWeitaoBizType()) :
                !(hasFeatureBit(FEATURE_PUBLISH_UI_ITEM_ENTRY) && !isQianniuWeitaoBizType());
    }

    public boolean hasRecordFilterEntry() {
        return hasFeatureBit(FEATURE_RECORD_UI_FILTER_ENTRY);
    }

    public boolean isUserProfileDisable() {
        // The profile icon is disabled either by user_entry_off or by the two message scenes,
        // whatever the feature bit says.
        return !hasFeatureBit(FEATURE_USER_PROFILE_ICON)
                || TextUtils.equals(bizScene, "tb_message_bc")
                || TextUtils.equals(bizScene, "tb_message_cc");
    }

    public boolean hasTopicMaterial() {
        // True whenever material_id was non-empty in the entry Uri.
        return !TextUtils.isEmpty(materialId);
    }

    public boolean isCommonTopic() {
        // 话题ID等都不为空，且话题类型是普通话题
        return !TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicTitle) && (topicType == TOPIC_TYPE_NORMAL);
    }

    public boolean isQnaTopic() {
        // 问答类话题
        return !TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicTitle) && topicType == TOPIC_TYPE_QNA;
    }

    public boolean isTopicMock() {
        // 为０时则是普通话题ID
        return !TextUtils.isEmpty(topicId) && topicType == TOPIC_TYPE_NORMAL;
    }

    public boolean isMusicMock() {
        // musicID是mock音乐;传递进来的非空值均是mockid;
        return !TextUtils.isEmpty(musicId);
    }

    /**
     * Starts from time (60). A parsed value replaces it as-is when duration_limit_off is "1";
     * otherwise only a positive value replaces it. For example, "180" gives 180, "0" gives 60 with
     * the limit on and 0 with it off, and "abc" gives 60.
     */
    private int obtainMaxRecordTime(String maxRecordTimeStr) {
        int maxDuration = time;

        if (!TextUtils.isEmpty(maxRecordTimeStr)) {
            try {
                int maxDurationValue = Integer.parseInt(maxRecordTimeStr);
                if (TextUtils.equals("1", get("duration_limit_off"))) {
                    maxDuration = maxDurationValue;
                } else {
                    maxDuration = (maxDurationValue > 0) ? maxDurationValue : time;
                }
            } catch (Exception e) {
            }
        }
        return maxDuration;
    }

    /**
     * Float version of the same rules; "12.5" gives 12.5, and an unparsable string keeps 60.
     */
    private float obtainMaxRecordTimeF(String maxRecordTimeStr) {
        float maxDuration = time;

        if (!TextUtils.isEmpty(maxRecordTimeStr)) {
            try {
                float maxDurationValue = Float.parseFloat(maxRecordTimeStr);
                if (TextUtils.equals("1", get("duration_limit_off"))) {
                    maxDuration = maxDurationValue;
                } else {
                    maxDuration = (maxDurationValue > 0) ? maxDurationValue : time;
                }
            } catch (Exception e) {
            }
        }
        return maxDuration;
    }

    /**
     * 先检查URL 参数是否指定最大发布时长，检查是否允许使用这个值；如果不允许，设置为默认值
     *
     * @return 最大可发布时长(s)
     */
    public int getMaxDurationS() {
        // Reads max_duration from extraParams, so a value stored with setMaxDurationS or put()
        // takes effect here.
        return obtainMaxRecordTime(get("max_duration"));
    }


    public float getMaxDurationSF() {
        return obtainMaxRecordTimeF(get("max_duration"));
    }

    public void setMaxDurationS(int max_duration) {
        // Stores the number as a string in extraParams, creating the map if needed, so
        // getMaxDurationS reads it back.
        put("max_duration", ("" + max_duration));
    }

    public void setMaxDurationSF(float max_duration) {
        // Writes a decimal string such as "15.0", which Integer.parseInt rejects, so after this
        // call getMaxDurationS returns the 60 fallback while getMaxDurationSF returns 15.0.
        put("max_duration", ("" + max_duration));
    }


    public int getMaxImportDurationS() {
        // A parse failure is swallowed and falls through to DEFAULT_MAX_IMPORT_DURATION_S (180).
        String maxImportDurationStr = get("max_import_duration");
        if (!TextUtils.isEmpty(maxImportDurationStr)) {
            try {
                return Integer.parseInt(maxImportDurationStr);
            } catch (Exception e) {
            }
        }
        return DEFAULT_MAX_IMPORT_DURATION_S;
    }

    public int getVideoImportMinDurationS() {
        return minDuration;
    }

    public boolean isSubtitleOff() {
        // Off when the preview editor is off or when subtitle_effect_off in extraParams equals
        // "1".
        return isEditorOff() || TextUtils.equals("1", get("subtitle_effect_off"));
    }

    /**
     * 视频编辑页隐藏特效添加入口
     */
    public boolean isVideoEffectOff() {
        // Same pattern as isSubtitleOff, with special_effect_off.
        return isEditorOff() || TextUtils.equals("1", get("special_effect_off"));
    }

    /**
     * 是否隐藏预览编辑区域
     */
    public boolean isEditorOff() {
        return editorOff;
    }

    public boolean isLocationOff() {
        return locationOff;
    }

    /**
     * 是否隐藏音乐编辑入口
     */
    public boolean isMusicOff() {
        // Off when the editor is off or forbid_music_entry is "1"; record_music_entry_off does not
        // affect this check.
        return isEditorOff() || TextUtils.equals("1", get("forbid_music_entry"));
    }

    public boolean isMusicEditable() {
        // Reads preview_editor_off from extraParams, where from() took editorOff from the same key
        // through getBoolean. A later put() can therefore change this check without changing
        // editorOff.
        return !(TextUtils.equals(get("forbid_music_entry"), "1") || isPreviewEditorMode() || TextUtils.equals(get("preview_editor_off"), "1"));
    }

    public String getPostEditActivityUrl() {
        // Social biz scenes, as decided by TPConstants.isSocialBizScene, go to the social preview
        // page; every other scene goes to the publish page.
        if (TPConstants.isSocialBizScene(bizScene)) {
            return PageUrlConstants.socialPreviewUrl;
        }
        return PageUrlConstants.publishUrl;

    }

    public boolean isOpenDraftAutoSave() {
        // The remote switch is checked first, so a Uri asking for auto-save has no effect while it
        // is off.
        if (!OrangeUtil.isDraftAutoSaveEnabled()) {
            return false;
        }
        return openDraftAutoSave;
    }

    public void setOpenDraftAutoSave(boolean openDraftAutoSave) {
        this.openDraftAutoSave = openDraftAutoSave;
    }

    public boolean isUseAlimedia() {
        return Arrays.asList(BIZ_SCENE_LIST_ALIMEDIA).contains(bizScene);
    }

    public boolean isFilterEditorMode() {
        return "filter".equals(editorMode);
    }

    public boolean isPreviewEditorMode() {
        return "preview".equals(editorMode);
    }

    public boolean isCutEditorMode() {
        return "clip".equals(editorMode);
    }

    public boolean isMusicEditorMode() {
        return "music".equals(editorMode);
    }

    public int getIntermediateVideoQuality() {
        // Returns 0 unconditionally.
        return 0;
    }

    /**
     * 获取拍照录制中配置模板的id
     */
    public long getProductTemplateId() {
        return OrangeUtil.isProductTemplateEnabled() ? productTemplateId : -1;
    }

    public int getRecordModeListRes() {
        // Only the "aiguangjie" scene gets the QnA mode list; every other scene gets the
        // single-mode list.
        if ("aiguangjie".equals(bizScene)) {
            return R.array.taopai_record_mode_qna;
        } else {
            return R.array.taopai_record_mode_single;
        }
    }

    public String getPostRecordingPageUrl() {
        // An empty bizScene and the three "qn" scenes for weitao, material and shop go to publish,
        // and "qnItem" goes to video edit. For other scenes, a returnPage of EDIT goes to video
        // edit before the social check, then social scenes go to social preview, and the rest go
        // to publish.
        if (TextUtils.isEmpty(bizScene) || bizScene.equals("qnWeitao") || bizScene.equals("qnMaterial") || bizScene.equals("qnShopAlbum")) {
            return PageUrlConstants.publishUrl;
        } else if (!TextUtils.isEmpty(bizScene) && bizScene.equals("qnItem")) {
            return PageUrlConstants.videoEditUrl;
        }
        if (TextUtils.isEmpty(bizScene)) {
            return PageUrlConstants.publishUrl;
        }

        if (isDirectToEdit()) {
            return PageUrlConstants.videoEditUrl;
        }

        if (TPConstants.isSocialBizScene(bizScene)) {
            return PageUrlConstants.socialPreviewUrl;
        }

        return PageUrlConstants.publishUrl;
    }

    public Uri getPostRecordingActivity() {
        return Uri.parse(getPostRecordingPageUrl());
    }

    @StringRes
    public int getPickerTopbarTips() {
        return R.string.taopai_picker_videos_title;
    }

    /**
     * 获取贴片模板的id
     */
    public long getImageStickerTemplateId() {
        // -1 marks no template, and a fixed fallback id is used instead.
        return (productTemplateId != -1) ? productTemplateId : 0x0FA1;
    }

    //千牛新店常量的转换
    public int getLinkGoodsCountMax() {
        // 10 with shop_tag_on, otherwise 6, which matches MAX_GOODS_COUNT.
        return shopTagOn ? 10 : 6;
    }

    public int getContentChannelCode() {
        // Any nonzero dlc_channel_code, negative ones included, is returned unchanged, and the
        // onion check comes before the live-stream case.
        if (contentChannelCode != 0) {
            return contentChannelCode;
        }

        // 未指定渠道时根据 bizScene 推断：洋葱为 131，直播为 8，其余为 1
        if (isOnionBizType()) {
            return 131;
        }
        if (bizScene != null) {
            switch (bizScene) {
                case "taoLive":
                    return 8;
            }
        }
        return 1;
    }

    public int getDefaultLensFacing() {
        return defaultLensFacing;
    }

    public int getPublishDescMaxLength() {
        return this.isQianniuShopScene() ? PUBLISH_DESC_LENGTH_MAX_QN_SHOP : PUBLISH_DESC_LENGTH_MAX_TB;
    }

    public boolean isSpeedEntryOff() {
        return rateOff;
    }

    /**
     * Sets the beautifier bit directly, ignoring both beautify_hidden and the Orange switch
     * checked in from().
     */
    public void enableFaceBeautifier() {
        this.featureSet |= FEATURE_FACE_BEAUTIFIER;
    }

    public boolean hasFaceBeautifier() {
        return hasFeatureBit(FEATURE_FACE_BEAUTIFIER);
    }

    public boolean hasFaceReshaper() {
        return hasFeatureBit(FEATURE_FACE_RESHAPER);
    }

    public boolean hasFaceDetector() {
        return hasFeatureBit(FEATURE_FACE_DETECTOR);
    }

    public boolean hasAspectRatio(int ratio) {
        // For example, with mask 6, ratio 2 gives true and ratio 1 gives false; a multi-bit
        // argument is true if any of its bits is allowed.
        return (aspectRatioBitmask & ratio) != 0;
    }

    public boolean hasAspectPicRatio(int ratio) {
        return (picAspectRatioBitmask & ratio) != 0;
    }

    public boolean hasRecordVideoPickerButton() {
        // Returns enableImport rather than testing FEATURE_RECORD_VIDEO_PICKER_BUTTON, so
        // video_pick_off has no effect on this method.
        return this.enableImport;
    }

    public int getPublishVideoQuality() {
        // Reads quality from extraParams; an absent or unparsable value returns 0.
        int publishVideoQuality = 0;
        String publishVideoQualityStr = get("quality");
        if (!TextUtils.isEmpty(publishVideoQualityStr)) {
            try {
                publishVideoQuality = Integer.parseInt(publishVideoQualityStr);
            } catch (Exception e) {
                return 0;
            }
        }
        return publishVideoQuality;
    }

    public void put(String key, String value) {
        // Empty or null keys are dropped silently. The map is created on first use, so put() works
        // on instances not built by from().
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (extraParams == null) {
            extraParams = new HashMap<String, String>();
        }
        extraParams.put(key, value);
    }

    public void clearExtraParam() {
        // Keeps the map object but empties it. Afterwards get() returns null for every key, so the
        // duration and quality getters return their defaults.
        if (extraParams != null) {
            extraParams.clear();
        }
    }

    public boolean isShareSave() {
        return shareSave;
    }

    public boolean isSharedDescOff() {
        return sharedDescOff;
    }

    public boolean isShareUseBottomCoverButton() {
        return this.shareUseBottomCoverButton;
    }

    @Deprecated
    public String get(String key) {
        // Returns null both when the map is absent and when the key is missing; callers cannot
        // tell the two apart.
        if (this.extraParams != null) {
            return this.extraParams.get(key);
        }
        return null;
    }

    public int getSanitizedGoodsCount() {
        // For example, 8 goods ids give 6, and a null array gives 0.
        return Math.min(MAX_GOODS_COUNT, topicGoodsID != null ? topicGoodsID.length : 0);
    }

    public boolean hasGoodsList() {
        return topicGoodsID != null && topicGoodsID.length > 0;
    }

    public String[] getSanitizedGoodsList() {
        // Returns null when there are no goods and the same array object when there are six or
        // fewer. Only a longer array is copied, keeping its first six ids.
        if (!hasGoodsList()) {
            return null;
        } else if (topicGoodsID.length <= MAX_GOODS_COUNT) {
            return topicGoodsID;
        } else {
            return Arrays.copyOf(topicGoodsID, MAX_GOODS_COUNT);
        }
    }

    @Nullable
    public Map<String, String> getParameters() {
        // Re-parses the stored uri string each time, so entries added with put() or removed with
        // clearExtraParam are not reflected here.
        if (uri == null) {
            return null;
        }

        return UriSupport.getExtraParams(Uri.parse(uri));
    }

    public void fixReturnPage() {
        // Downgrades EDIT to EDIT_NO_MERGE only in the filter or music editor modes. editorMode
        // must be set before this is called, because from() leaves it null.
        if (ReturnType.EDIT == returnPage
                && (this.isFilterEditorMode() || this.isMusicEditorMode())) {
            returnPage = ReturnType.EDIT_NO_MERGE;
        }
    }

    public boolean isReturnPage(Activity activity) {
        // Compares with exact class equality, so a subclass of returnPage.activityClass does not
        // match; a null returnPage gives false.
        return returnPage != null && activity.getClass() == returnPage.activityClass;
    }

    public boolean isUploadManagerOff() {
        // A null returnPage also counts as off, since it is not UPLOAD_MANAGER.
        return ReturnType.UPLOAD_MANAGER != returnPage;
    }

    public boolean toOtherBundle() {
        // True only when uni_sence is exactly "puzzle".
        return uniSence != null && "puzzle".equals(uniSence);
    }

    public boolean isPosterImageAnimated() {
        return "iHome".equals(bizScene);
    }

    public boolean useSuppliedPosterImage() {
        return TPConstants.isSocialBizScene(bizScene);
    }

    public boolean isDegradationCamera1() {
        // Queries OrangeConfig on every call under the "taopai" namespace with a default of
        // "false". Boolean.parseBoolean accepts only "true", ignoring case, and the Uri flag alone
        // can also force the result to true.
        String config = OrangeConfig.getInstance().getConfig("taopai", KEY_DEGRADATION_CAMERA1, "false");
        return mDegradationCamera1 || Boolean.parseBoolean(config);
    }

    public boolean isDirectToEdit() {
        // True for the "qnItem" scene or when the return page is EDIT; getPostRecordingPageUrl
        // uses it to route to video edit.
        return isQianniuDetailBizType() || returnPage == ReturnType.EDIT;
    }

    @Nullable
    public RecordingGuide getRecordingGuide() {
        return recordingGuide;
    }

    public void setRecordingGuide(int index, String path, float duration, String title, String description) {
        // Always replaces any previous guide with a new object; guideImage is left null on this
        // path.
        recordingGuide = new RecordingGuide();
        recordingGuide.index = index;
        recordingGuide.title = title;
        recordingGuide.description = description;
        recordingGuide.path = path;
        recordingGuide.duration = duration;
    }

    public void setRecordingGuide(RecordingGuide recordingGuide) {
        this.recordingGuide = recordingGuide;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares extraParams, trackParams,
        // ugcExtraMap, the arrays and recordingGuide with the original; a put() on one is seen by
        // the other.
        return super.clone();
    }

    /**
     * Plain data holder for one recording guide, kept by setRecordingGuide and returned by
     * getRecordingGuide. It is Serializable so that it can travel with the enclosing parameter
     * object.
     */
    public static class RecordingGuide implements Serializable {
        public int index;
        public String title;
        public String description;
        public String path;
        public String guideImage;
        public float duration;
    }
}
