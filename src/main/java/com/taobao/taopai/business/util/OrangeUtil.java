/*
 * Reads feature switches, rollout percentages, page URLs, numeric thresholds and device-model
 * lists from a remote key-value configuration store, and supplies a hard-coded default when a
 * value is empty, missing or cannot be parsed. Most getters go through getConfig, which uses the
 * shared OrangeConfig instance and the "taopai" group with an empty-string default. The typed
 * helpers (getBooleanValue, getFloat, getInt, getLong, getObject) instead take a caller-supplied
 * OrangeConfig, ask for a null default and parse the text. Percentage rollouts hash the device
 * identifier into a bucket of at most 100 and compare it with a configured percentage. A static
 * RuntimeConfiguration, once set, overrides the store for the opened and music-paster checks.
 */
package com.taobao.taopai.business.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ta.utdid2.device.UTUtdid;
import com.taobao.orange.OrangeConfig;
import com.taobao.tixel.android.os.BuildCompat;
import com.taobao.taopai.business.R;
import com.taobao.taopai.business.bizrouter.linkList.WorkflowParser;
import com.taobao.taopai.business.image.util.MD5Utils;
import com.taobao.taopai.logging.Log;
import com.taobao.taopai.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrangeUtil {

    private static final String TAG = "Orange";

    /**
     * Process-wide override installed by setRuntimeConfiguration. While non-null, it answers
     * isTaopaiOpened and isMusicPasterOpen instead of the remote store, and setting it back to
     * null restores the remote lookups.
     */
    private static RuntimeConfiguration runtimeConfiguration;
    /**
     * Group that getConfig, getString and several direct reads use. getGoodsChoiceWeexUrl and
     * getFaceDanceGifUrl read other groups.
     */
    private static String taopaiGroup = "taopai";
    private static String onionZoneGroup = "onion_zone";
    private static final String RECORD_WHITE_LIST = "recordWhiteList";
    private static final String FACE_SWAP_FACE_MOTION_RATIO_MAX = "faceSwap_faceMotionRatioMax";
    private static final String FACE_SWAP_FACE_KEY_POINT_COUNT_MIN = "faceSwap_faceKeyPointCountMin";
    private static final String FACE_SWAP_FACE_KEY_POINT_THRESHOLD = "faceSwap_faceKeyPointThreshold";
    private static final String FACE_SWAP_FACE_SCORE_MIN = "faceSwap_faceScoreMin";
    private static final String FACE_SWAP_REQUEST_RETRY_DELAY = "faceSwap_requestRetryDelay";
    private static final String FACE_SWAP_REQUEST_TIMEOUT = "faceSwap_requestTimeout";
    private static final String FACE_SWAP_FACE_PITCH_MAX = "faceSwap_facePitchMax";
    private static final String FACE_SWAP_FACE_ROLL_MAX = "faceSwap_faceRollMax";
    private static final String FACE_SWAP_FACE_YAW_MAX = "faceSwap_faceYawMax";
    private static final String UPLOAD_FILE_SIZE_MAX = "uploadFileSizeMax";
    private static final String IMAGE_GALLERY_DOWNGRADE = "imageGalleryDowngrade";
    private static final String IMAGE_GALLERY_DOWNGRADE_API_LEVELS = "imageGalleryDowngradeApiLevels";
    private static final String IMAGE_GALLERY_FALLBACK_REQUIRE_IMAGE_SIZE = "imageGalleryFallbackRequireImageSize";
    private static final String IMAGE_GALLERY_FALLBACK_PREFER_FILE_PATH = "imageGalleryFallbackPreferFilePath";
    private static final String IMAGE_GALLERY_FALLBACK_USE_ACTION_GET_CONTENT = "imageGalleryFallbackUseActionGetContent";
    private static final String IMAGE_GALLERY_PREFER_FILE_PATH = "imageGalleryPreferFilePath";
    private static final String MEDIA_IMAGE_PREFER_FILE_PATH = "mediaImagePreferFilePath";
    private static final String FIX_NEW_FILTER_DOWNLOAD_STATUS = "fixNewFilterDownloadStatus";

    /**
     * Gives each device a stable yes or no for the launcher rollout, because the bucket comes only
     * from the device identifier hash.
     */
    public static Boolean isQnLauncherEnabled(Context context) {
        String per = getQnLauncherPer();
        // Hashing the device identifier keeps the result the same across calls and app restarts on
        // one device.
        long uniq = MD5Utils.hashToLong(UTUtdid.instance(context).getValue());
        // reduce the device hash to a bucket no larger than 100
        while (uniq > 100) {
            // A start of 123456 becomes 12345, then 1234, 123 and 12, and stops there. With a
            // configured percentage of "30", 12 <= 30 enables the launcher.
            uniq = uniq / 10;
        }
        // getQnLauncherPer returns "0" when unset, so with that default only buckets at or below
        // zero pass. A non-numeric configured value makes parseInt throw.
        return uniq <= Integer.parseInt(per);
    }

    /**
     * Decides per device whether the named workflow is in its rollout. The list is "*" for all,
     * "-" for none, or a JSON array of "name|percent" rules such as the default ["tbonion|100"].
     */
    public static Boolean isWorkflowAllowed(String link, Context context) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        boolean isInList = false;
        String newWorkflowList = getNewWorkflowList();
        // These sentinel checks run before JSON parsing, so "*" and "-" never reach parseArray.
        if (newWorkflowList.equals("*")) {
            return true;
        } else if (newWorkflowList.equals("-")) {
            return false;
        } else {
            List<String> linklist = JSON.parseArray(newWorkflowList, String.class);
            for (String rule : linklist) {
                // The trailing "|" makes the match exact on the name: link "tb" does not match the
                // rule "tbonion|100". If several rules share a name, each is tried until one
                // admits the device.
                if (rule.startsWith(link + "|")) {
                    String[] info = rule.split("\\|");
                    // Salting the hash with the rule name gives each workflow its own bucket. A
                    // device that is inside one workflow's 20% can fall outside another's 20%.
                    long uniq = MD5Utils.hashToLong(info[0] + UTUtdid.instance(context).getValue());
                    // reduce the hash to a bucket no larger than 100
                    while (uniq > 100) {
                        uniq = uniq / 10;
                    }
                    // With rule "tbonion|100", any bucket at or below 100 passes, so a percentage
                    // of 100 admits every bucket this reduction can produce from a positive hash.
                    isInList = uniq <= Integer.parseInt(info[1]);
                    if (isInList) {
                        break;
                    }
                }
            }
        }
        if (isInList)
            return true;
        return false;
    }

    /**
     * Returns null both when the key is absent and when its JSON cannot be bound to clazz, so
     * callers cannot tell the two apart. Parse failures are logged under the key name.
     */
    @Nullable
    private static <T> T getObject(
            @NonNull OrangeConfig config, @NonNull String key, @NonNull Class<? extends T> clazz) {
        String value = getString(config, key, null);
        if (value == null) {
            return null;
        } else {
            try {
                return JSON.parseObject(value, clazz);
            } catch (Exception e) {
                Log.error(TAG, e, "failed to parse object config: %s", key);
                return null;
            }
        }
    }

    /**
     * Rollout percentage as text, "0" when empty. isQnLauncherEnabled parses it as an int.
     */
    public static String getQnLauncherPer() {
        String config = getConfig("qnLauncherPer");
        if (TextUtils.isEmpty(config)) {
            return "0";
        }
        return config;
    }

    public static String getLauncherUrl() {
        String config = getConfig("launcherUrl");
        if (TextUtils.isEmpty(config)) {
            return "https://market.shop.example/app/mtb/qianniu-app-taopai/pages/home?wh_weex=true";
        }
        return config;
    }

    public static String getNewStickerUrl() {
        String config = getConfig("newStickerUrl");
        if (TextUtils.isEmpty(config)) {
            return "https://h5.shop.example/app/sticker/config/mapping.js";
        }
        return config;
    }

    /**
     * The fallback URL comes from an app string resource, so this getter needs a Context, unlike
     * the other URL getters.
     */
    public static String getUploadPageUrl(Context context) {
        String config = getConfig("uploadPageUrl");
        if (TextUtils.isEmpty(config)) {
            return context.getString(R.string.taopai_upload_manager_url);
        }
        return config;
    }

    /**
     * Pose limits for the face check: 10 for yaw and pitch and 5 for roll, unless configured. A
     * value that does not parse falls back to these defaults.
     */
    public static float getFaceYawMax(OrangeConfig config) {
        return getFloat(config, FACE_SWAP_FACE_YAW_MAX, 10);
    }

    public static float getFacePitchMax(OrangeConfig config) {
        return getFloat(config, FACE_SWAP_FACE_PITCH_MAX, 10);
    }

    public static float getFaceRollMax(OrangeConfig config) {
        return getFloat(config, FACE_SWAP_FACE_ROLL_MAX, 5f);
    }

    public static long getUploadFileSizeMax(OrangeConfig config) {
        // The default is 128 * 1000 * 1000 = 128,000,000, computed in int range and then widened
        // to long.
        return getLong(config, UPLOAD_FILE_SIZE_MAX, 128 * 1000 * 1000);
    }

    /**
     * Downgrades only on API levels listed in the JSON int array under
     * IMAGE_GALLERY_DOWNGRADE_API_LEVELS, which defaults to just Android Q. Within those levels
     * the answer is a per-type boolean that defaults to true.
     */
    public static boolean isImageGalleryDowngraded(OrangeConfig config, String preferredType) {
        final int[] apiLevels = getIntArray(config, IMAGE_GALLERY_DOWNGRADE_API_LEVELS, new int[]{Build.VERSION_CODES.Q});
        if (!ArrayUtils.contains(apiLevels, Build.VERSION.SDK_INT)) {
            return false;
        }
        if (preferredType != null) {
            switch (preferredType) {
                case "rate":
                case "tbonion":
                case "tbonion_rate":
                default:
                    break;
            }
        }
        // The key is built per type: "rate" reads "imageGalleryDowngrade_rate". String
        // concatenation turns a null preferredType into the suffix "_null".
        return getBooleanValue(config, IMAGE_GALLERY_DOWNGRADE + "_" + preferredType, true);
    }

    public static boolean isImageGalleryPreferFilePath() {
        final OrangeConfig config = OrangeConfig.a();
        // Short-circuits, so below Android Q the stored flag is never read and the result is
        // false.
        return BuildCompat.isAtLeastQ()
                && getBooleanValue(config, IMAGE_GALLERY_PREFER_FILE_PATH, true);
    }

    public static boolean isMediaImagePreferFilePath() {
        final OrangeConfig config = OrangeConfig.a();
        return BuildCompat.isAtLeastQ()
                && getBooleanValue(config, MEDIA_IMAGE_PREFER_FILE_PATH, true);
    }

    public static boolean isImageGalleryFallbackRequireImageSize() {
        return getBooleanValue(
                OrangeConfig.a(),
                IMAGE_GALLERY_FALLBACK_REQUIRE_IMAGE_SIZE,
                false);
    }

    public static boolean isImageGalleryFallbackPreferFilePath() {
        return getBooleanValue(
                OrangeConfig.a(),
                IMAGE_GALLERY_FALLBACK_PREFER_FILE_PATH,
                true);
    }

    public static boolean isImageGalleryFallbackUseActionGetContent() {
        return getBooleanValue(
                OrangeConfig.a(),
                IMAGE_GALLERY_FALLBACK_USE_ACTION_GET_CONTENT,
                false);
    }

    public static boolean isImageGalleryDowngraded(String preferredType) {
        return isImageGalleryDowngraded(OrangeConfig.a(), preferredType);
    }

    /**
     * Reads the "taopai" group through the shared instance. getBooleanValue returns defaultValue
     * only when the store hands back null; any non-null text other than a case-insensitive "true"
     * gives false.
     */
    public static boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return getBooleanValue(OrangeConfig.a(), key, defaultValue);
    }

    /**
     * Matches the given model case-sensitively against a JSON string array. A parse error is
     * logged and counts as not listed.
     */
    public static Boolean isInOldRecordList(String model) {
        String config = getConfig("oldRecordList");
        if (TextUtils.isEmpty(config)) {
            return false;
        } else {
            try {
                List<String> reachableList = JSON.parseArray(config, String.class);
                for (String str : reachableList) {
                    if (model.equals(str)) {
                        return true;
                    }
                }

            } catch (Exception e) {
                Log.error("Taopai", e, "");
            }
        }
        return false;
    }

    public static String getNewWorkflowList() {
        String config = getConfig("newWorkflowList");
        if (TextUtils.isEmpty(config)) {
            // The default admits every device to the "tbonion" workflow and no other workflow.
            return "[\"tbonion|100\"]";
        }
        return config;
    }

    public static String getWorkflowDsl() {
        return getConfig("workflowdsl");
    }

    public static String getNewWorkflowDsl() {
        return getConfig("newWorkflowdsl");
    }

    public static String getInterceptLaunchData() {
        return getConfig("interceptLaunchData");
    }

    public static String getImageRefactorList() {
        String config = getConfig("imageRefactorList");
        if (TextUtils.isEmpty(config)) {
            // "-" is the same "none" sentinel that the workflow list uses.
            return "-";
        }
        return config;
    }

    /**
     * A fixed switch that ignores the store.
     */
    public static boolean isAlwaysDisabled() {
        return false;
    }

    public static boolean isSpecialEffectEntryOff() {
        // The match is exact and case-sensitive: "True" or "1" reads as false here, while
        // getBooleanValue accepts "TRUE".
        String config = getConfig("specialEffectEntryOff");
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        return TextUtils.equals(config, "true");
    }

    public static boolean isSpeedEntryOff() {
        String config = getConfig("speedEntryOff");
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        return TextUtils.equals(config, "true");
    }

    public static boolean isRecordWhiteListed() {
        String config = getConfig(RECORD_WHITE_LIST);
        if (!TextUtils.isEmpty(config)) {
            try {
                List<String> reachableList = JSON.parseArray(config, String.class);
                for (String str : reachableList) {
                    // Compared to the device model ignoring case. Any parse error is logged and
                    // the device counts as not white-listed.
                    if (Build.MODEL.equalsIgnoreCase(str)) {
                        return true;
                    }
                }

            } catch (Exception e) {
                Log.error("Taopai", e, "");
            }
        }
        return false;
    }

    /**
     * Returns null when the text cannot be parsed as a JSON string array, and callers must handle
     * that. Catching Throwable also swallows errors, not only exceptions.
     */
    public static List<String> getRecordBlackList() {
        String config = getConfig("recordBlackList");
        try {
            return JSON.parseArray(config, String.class);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public static boolean isRecordBlackListed() {
        final List<String> recordBlackList = getRecordBlackList();
        // A null list, from a parse failure or an empty result, is treated like an empty black
        // list.
        if (recordBlackList != null) {
            for (final String model : recordBlackList) {
                if (model.equalsIgnoreCase(Build.MODEL)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    public static Boolean isUseRefactorImageEdit() {
        String config = getConfig("useRefactorImageEdit");
        if (TextUtils.isEmpty(config)) {
            // An empty value defaults to enabled, but any non-empty value other than exactly
            // "true" disables it.
            return true;
        }
        return TextUtils.equals(config, "true");
    }

    public static Boolean isOnionImageEditCustomDegrade() {
        String config = getConfig("onionImageEditCustomDegrade");
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        return TextUtils.equals(config, "true");
    }

    public static Boolean isNewTagDegraded() {
        String config = getConfig("newTagDegrede");
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        return TextUtils.equals(config, "true");
    }

    public static Boolean isNewEditDegrade() {
        String config = getConfig("newEditDegrede");
        if (TextUtils.isEmpty(config)) {
            // Unlike most switches here, an unset value means degraded.
            return true;
        }
        return TextUtils.equals(config, "true");
    }

    public static Boolean isNewMaterialRequestEnable() {
        String config = getConfig("newMaterialRequestEnable");
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        return TextUtils.equals(config, "true");
    }


    private static List<String> getImportBlackList() {
        String config = getConfig("importBlackList");
        try {
            return JSON.parseArray(config, String.class);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * Same matching as isRecordBlackListed, but over the "importBlackList" key.
     */
    public static boolean isImportBlackListed() {
        final List<String> recordBlackList = getImportBlackList();
        if (recordBlackList != null) {
            for (final String model : recordBlackList) {
                if (model.equalsIgnoreCase(Build.MODEL)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isTaopaiOpened() {
        if (runtimeConfiguration != null) {
            return runtimeConfiguration.isOpened();
        }
        // Only the exact text "false" turns the feature off. Empty, missing or any other value
        // leaves it open.
        if (getConfig("openTaoPai").equals("false")) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isMusicPasterOpen() {
        if (runtimeConfiguration != null) {
            return runtimeConfiguration.hasMusicPaster();
        }
        String config = getConfig("musicPasterOpen");
        // getConfig asks for an empty-string default, so an unset key normally yields "" and
        // reaches the TextUtils.equals check, which also returns false.
        if (config == null) {
            return false;
        }
        return TextUtils.equals("true", config);
    }

    /**
     * Binds the "workflowparse" JSON array to parser entries. On any failure it returns null after
     * printing the stack trace, so callers must check for null.
     */
    public static List<WorkflowParser.Parser> getWorkflowParsers() {
        String config = getConfig("workflowparse");
        try {
            return JSON.parseArray(config, WorkflowParser.Parser.class);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    public static boolean isSmartRecommendStateV2() {
        String config = getConfig("smartRecommendStateV2");
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        return TextUtils.equals(config, "true");
    }

    public static boolean isSmartRecommendState() {
        String config = getConfig("smartRecommendState");
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        return TextUtils.equals(config, "true");
    }

    /**
     * Boolean.parseBoolean ignores case, so "TRUE" also enables it. Empty text yields false.
     */
    public static boolean isImportTaopaiVideoOnly() {
        String config = getConfig("importTaopaiVideoOnly");
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        try {
            return Boolean.parseBoolean(config);
        } catch (Exception e) {
            return true;
        }
    }

    public static String getEnableHDStickerMemLevel() {

        // Returned raw with an empty-string default; interpreting the value is left to the caller.
        return OrangeConfig.a().getConfig(taopaiGroup, "enableHDStickerMemLevel", "");
    }

    public static String getEnableHDSticker() {
        return OrangeConfig.a().getConfig(taopaiGroup, "enableHDSticker", "");
    }

    /**
     * An empty or non-numeric value makes parseInt throw, and the caller gets -1.
     */
    @Deprecated
    public static int getMaxLocalFileSize() {
        String config = getConfig("maxLocalFileSize");
        try {
            return Integer.parseInt(config);
        } catch (Exception e) {
            return -1;
        }
    }

    public static String getMusicPasterTitle() {
        String config = getConfig("musicPasterTitle");
        if (config == null || config.isEmpty()) {
            // Fallback title used when the key is unset or empty.
            return "音乐特效";
        }
        return config;
    }

    public static String getLinkItemPageUrl() {
        return getConfig("linkItemPageUrl");
    }

    public static String getQnaPageUrl() {
        return getConfig("qnaPageUrl");
    }

    public static boolean isUpdateArchRoundOneDowngrade() {
        // Exact lowercase "true" only, with a stored default of "false".
        return "true".equals(OrangeConfig.a().getConfig(taopaiGroup, "update_arch_round_one_downgrade", "false"));
    }

    public static boolean isFixNewFilterDownloadStatus() {
        return getBooleanOrDefault(FIX_NEW_FILTER_DOWNLOAD_STATUS, true);
    }

    public static boolean isImageDraftEnable() {
        // The store default is "true", so the draft feature stays on unless some other value is
        // configured.
        return "true".equals(OrangeConfig.a().getConfig(taopaiGroup, "imageDraftEnable", "true"));
    }

    public static boolean isLauncherPageEnable() {
        String config = getConfig("launcherPageEnable");
        if (TextUtils.isEmpty(config)) {
            return true;
        }
        return TextUtils.equals(config, "true");
    }

    /**
     * Returns a new mutable list of nine default tags when the key is empty. A parse failure,
     * including a failed cast of the parsed list, falls back to the same defaults.
     */
    public static ArrayList<String> getQnShopTagList() {
        String config = getConfig("qnShopTagList");
        if (TextUtils.isEmpty(config)) {
            String[] defaultTag = new String[]{"教程指南", "风格演绎", "主题活动", "知识百科", "经典工艺", "商品评测", "好物盘点", "上新抢鲜", "创意短剧"};
            return new ArrayList<>(Arrays.asList(defaultTag));
        }
        try {
            return (ArrayList<String>) JSON.parseArray(config, String.class);
        } catch (Throwable t) {
            String[] defaultTag = new String[]{"教程指南", "风格演绎", "主题活动", "知识百科", "经典工艺", "商品评测", "好物盘点", "上新抢鲜", "创意短剧"};
            return new ArrayList<>(Arrays.asList(defaultTag));
        }
    }

    /**
     * Both scene checks look up bizScene in a JSON string array through isListed.
     */
    public static boolean isRecordScene(String bizScene) {
        return isListed("recordScenes", bizScene);
    }

    public static boolean shouldFinishDirectly(String bizScene) {
        return isListed("finishDirectlyScenes", bizScene);
    }

    /**
     * Same rollout as {@link #isWorkflowAllowed}: the scene's pages follow the router.
     */
    public static boolean isBizRouterEnabled(String bizScene, Context context) {
        return isWorkflowAllowed(bizScene, context);
    }

    /**
     * The workflow DSL of the list router.
     */
    public static String getWorkflowConfig() {
        return getConfig("workflowConfig");
    }

    /**
     * Fetches the "taopai" group so that later reads see it.
     */
    public static void loadConfig() {
        OrangeConfig.a().getConfigs(taopaiGroup);
    }

    /**
     * The flags from here on go through getBooleanOrDefault, so they read the "taopai" group and
     * use the shown default only when the key is absent.
     */
    public static boolean useDefaultEntrance() {
        return getBooleanOrDefault("useDefaultEntrance", false);
    }

    public static boolean useDirectNavigation() {
        return getBooleanOrDefault("useDirectNavigation", false);
    }

    public static boolean isSceneFlowDisabled() {
        return getBooleanOrDefault("sceneFlowDisabled", false);
    }

    public static boolean isMergePageForced() {
        return getBooleanOrDefault("mergePageForced", false);
    }

    public static boolean isVideoScanDisabled() {
        return getBooleanOrDefault("videoScanDisabled", false);
    }

    public static boolean isSingleImageEnabled() {
        return getBooleanOrDefault("singleImageEnabled", false);
    }

    public static boolean isOnionDarkMode() {
        return getBooleanOrDefault("onionDarkMode", false);
    }

    public static boolean isOrangeEnabled() {
        return getBooleanOrDefault("orangeEnabled", true);
    }

    public static boolean isProductTemplateEnabled() {
        return getBooleanOrDefault("productTemplateEnabled", true);
    }

    public static boolean isDraftAutoSaveEnabled() {
        return getBooleanOrDefault("draftAutoSaveEnabled", true);
    }

    public static boolean isBeautifyConfigEnabled() {
        return getBooleanOrDefault("beautifyConfigEnabled", true);
    }

    /**
     * These two take the config instance from the caller, which lets the reading code supply its
     * own OrangeConfig.
     */
    public static boolean isLegacyExportEnabled(OrangeConfig config) {
        return getBooleanValue(config, "legacyExportEnabled", false);
    }

    public static long getPublishQualityConfig(OrangeConfig config) {
        // A missing or non-numeric value yields 0.
        return getLong(config, "publishQualityConfig", 0);
    }

    /**
     * The hardware and device getters return raw text, "" when unset, and leave parsing to their
     * callers.
     */
    public static String getHardwareLimitSwitch() {
        return getConfig("hardwareLimitSwitch");
    }

    public static String getHardwareLimitLevel() {
        return getConfig("hardwareLimitLevel");
    }

    public static String getCanUseSpeedGear() {
        return getConfig("canUseSpeedGear");
    }

    public static String getDeviceScore() {
        return getConfig("deviceScore");
    }

    /**
     * True when the config key holds a JSON array of strings that contains value.
     */
    private static boolean isListed(String key, String value) {
        String config = getConfig(key);
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        try {
            List<String> list = JSON.parseArray(config, String.class);
            // A null parse result counts as not listed. Malformed JSON is logged under the key and
            // also counts as not listed.
            return list != null && list.contains(value);
        } catch (Exception e) {
            Log.error(TAG, e, "failed to parse list config: %s", key);
            return false;
        }
    }

    private static String getConfig(String key) {
        // The empty-string default means these getters normally return "" rather than null for a
        // missing key, which is why callers test with TextUtils.isEmpty.
        return OrangeConfig.a().getConfig(taopaiGroup, key, "");
    }

    public static String getGoodsChoiceWeexUrl(OrangeConfig config) {
        final String KEY_UrL = "goodsChoiceWeexUrl";
        final String DEFAULT_VALUE =
                "https://market.shop.example/app/mtb/app-onion-note-weex/pages/goods-chioce?wh_weex=true";
        // Reads the "onion_zone" group, not "taopai". The emptiness check also covers a key that
        // exists but holds an empty string.
        String url = config.getConfig(onionZoneGroup, KEY_UrL, DEFAULT_VALUE);
        return TextUtils.isEmpty(url) ? DEFAULT_VALUE : url;
    }

    public static String getFaceDanceGifUrl(OrangeConfig config, String defaultValue) {
        // Reads the "alimedia" group, and the caller supplies the fallback used for both a missing
        // and an empty value.
        String url = config.getConfig("alimedia", "faceDanceGifUrl", defaultValue);
        return TextUtils.isEmpty(url) ? defaultValue : url;
    }

    public static String getOnionFittingRoomItemSearchUrl(OrangeConfig config) {
        final String KEY_UrL = "onionFittingRoomItemSearchUrl";
        final String DEFAULT_VALUE =
                "https://market.shop.example/app/tb-community/app-dressing-room/pages/goods-search?wh_weex=true&wx_navbar_hidden=true";
        String url = config.getConfig(taopaiGroup, KEY_UrL, DEFAULT_VALUE);
        return TextUtils.isEmpty(url) ? DEFAULT_VALUE : url;
    }

    public static int getVideoEditDiskCapacity(OrangeConfig config) {
        final String KEY_VIDEO_SIZE = "videoEditDiskCapacity";
        // Defaults are 200 for video and 100 for image. The unit is set by whoever consumes the
        // value.
        return getInt(config, KEY_VIDEO_SIZE, 200);
    }

    public static int getImageEditDiskCapacity(OrangeConfig config) {
        final String KEY_IMAGE_SIZE = "imageEditDiskCapacity";
        return getInt(config, KEY_IMAGE_SIZE, 100);
    }

    public static float getFaceScoreMin(OrangeConfig config) {
        return getFloat(config, FACE_SWAP_FACE_SCORE_MIN, 0.94f);
    }

    public static float getFaceKeyPointThreshold(OrangeConfig config) {
        return getFloat(config, FACE_SWAP_FACE_KEY_POINT_THRESHOLD, 0.5f);
    }

    public static int getFaceKeyPointCountMin(OrangeConfig config) {
        return getInt(config, FACE_SWAP_FACE_KEY_POINT_COUNT_MIN, 60);
    }

    public static float getFaceMotionRatioMax(OrangeConfig config) {
        // The default is 40 / 1024 = 0.0390625.
        return getFloat(config, FACE_SWAP_FACE_MOTION_RATIO_MAX, 40.0f / 1024.0f);
    }

    public static int getFaceSwapRequestRetryDelay(OrangeConfig config) {
        // Defaults are a retry delay of 2 and a timeout of 10. A value that does not parse keeps
        // the default.
        return getInt(config, FACE_SWAP_REQUEST_RETRY_DELAY, 2);
    }

    public static int getFaceSwapRequestTimeout(OrangeConfig config) {
        return getInt(config, FACE_SWAP_REQUEST_TIMEOUT, 10);
    }

    public static boolean getBooleanFromKey(Context context, RuntimeConfiguration.Key<Boolean> key) {
        // The key carries both the config name and its default. Lookup goes through the shared
        // instance and the "taopai" group.
        return getBooleanValue(OrangeConfig.a(), key.name, key.value);
    }

    /**
     * Static and process-wide, so it affects every later isTaopaiOpened and isMusicPasterOpen call
     * from any caller.
     */
    public static void setRuntimeConfiguration(RuntimeConfiguration configuration) {
        OrangeUtil.runtimeConfiguration = configuration;
    }

    private static boolean getBooleanValue(OrangeConfig config, String key, boolean defaultValue) {
        // Asking for a null default is what lets this helper tell an absent key from a present
        // one. An empty stored string is non-null and parses to false.
        final String string = getString(config, key, null);
        if (string == null) {
            return defaultValue;
        }
        try {
            return Boolean.parseBoolean(string);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    private static float getFloat(OrangeConfig config, String key, float defaultValue) {
        final String string = getString(config, key, null);
        if (string == null) {
            return defaultValue;
        }
        try {
            // Text such as "abc" or "" throws NumberFormatException and returns the default.
            // "1e-2" parses as 0.01.
            return Float.parseFloat(string);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    private static int getInt(OrangeConfig config, String key, int defaultValue) {
        final String string = getString(config, key, null);
        if (string == null) {
            return defaultValue;
        }
        try {
            // A value outside int range, such as "3000000000", also throws and falls back to the
            // default.
            return Integer.parseInt(string);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    private static long getLong(OrangeConfig config, String key, long defaultValue) {
        final String string = getString(config, key, null);
        if (string == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(string);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    private static String getString(OrangeConfig config, String key, String defaultValue) {
        // Reads with the caller's instance but always in the "taopai" group, so the typed helpers
        // cannot reach other groups.
        return config.getConfig(taopaiGroup, key, defaultValue);
    }

    @Nullable
    private static int[] getIntArray(
            @NonNull OrangeConfig config, @NonNull String key, @Nullable int[] defaultValue) {
        // The stored value must be a JSON array such as [29,30]. Absent or malformed JSON yields
        // defaultValue.
        int[] value = getObject(config, key, int[].class);
        return value != null ? value : defaultValue;
    }

    @Nullable
    private static String[] getStringArray(
            @NonNull OrangeConfig config, @NonNull String key, @Nullable String[] defaultValue) {
        String[] value = getObject(config, key, String[].class);
        return value != null ? value : defaultValue;
    }
}
