/*
 * Declares the tracking protocol for page views, clicks, exposures and custom events, addressed by
 * SPM strings. Pages are entered and left through lifecycle calls for activities, fragments and
 * Flutter pages. Clicks and exposures are reported either with spm C and D parts, or with a page
 * name and an spm string. Custom events go through commitEvent, using the event ids declared here.
 * Page properties and spm-url values are read and updated per page object.
 */
package com.taobao.idlefish.protocol.tbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

public interface PTBS extends Protocol {

    String ENTER_PAGE_EVENT_ARG1 = "fm_page_enter";

    String SPM_KEY = "spm";
    String SCM_KEY = "scm";
    String SPM_URL_KEY = "spm-url";
    String SPM_CNT_KEY = "spm-cnt";

    /**
     * Built from the prefix, a page part and the suffix. For example, a2170. plus unknown plus
     * .0.0 gives a2170.unknown.0.0, which is DEFAULT_PAGE_SPM. SPM_LENGTH is the number of
     * dot-separated parts in such a string.
     */
    String IDLE_FISH_SPM_PREFIX = "a2170.";
    String IDLE_FISH_SPMA = "a2170";
    String IDLE_FISH_PAGE_SPM_SUFFIX = ".0.0";
    int SPM_LENGTH = 4;
    String DEFAULT_PAGE_SPM = "a2170.unknown.0.0";

    /**
     * Event ids for the int commitEvent overload, one for each event kind.
     */
    int EVENT_ID_PAGE = 2001;
    int EVENT_ID_CLICK = 2101;
    int EVENT_ID_EXPOSURE = 2201;
    int EVENT_ID_CUSTOM = 19999;

    void enterFragment(@NonNull Fragment fragment);

    void leaveFragment(@NonNull Fragment fragment);

    void enterActivity(@NonNull Activity activity);

    void deprecatedEnterPage(@NonNull Activity activity, String currentPageName, @Nullable Map<String, String> customKeyValues);

    void leaveActivity(@NonNull Activity activity);

    void deprecatedLeavePage(@NonNull Activity activity);

    /**
     * Takes only the spm C and D parts. ctrlClickedWithPage instead receives a page name and an
     * spm string directly.
     */
    void ctrlClickedWithSpmCD(String spmC, String spmD, @Nullable String gmCastArgs, @Nullable Map<String, String> params);

    void ctrlClickedWithPage(String pageName, String spm, @Nullable String gmCastArgs, @Nullable Map<String, String> params);

    void exposureWithSpmCD(String spmC, String spmD, @Nullable String gmCastArgs, @Nullable Map<String, String> params);

    void exposureWithPage(String pageName, String spm, @Nullable String gmCastArgs, @Nullable Map<String, String> params);

    void exposureWithSpmCD(@NonNull View targetView, String spmC, String spmD, @Nullable Map<String, String> params);

    void exposure(@NonNull View view, String spmPage, @Nullable Map<String, String> params);

    void exposure(String spmPage, String gmCastArgs, @Nullable Map<String, String> params);

    void ctrlClicked(String spmPage, @Nullable String gmCastArgs, @Nullable Map<String, String> params);

    @Deprecated
    void deprecatedCtrlClicked(Context context, String eventId, @Nullable String param3);

    @Deprecated
    void deprecatedCtrlClicked(Context context, String eventId);

    @Deprecated
    void deprecatedCtrlClicked(Context context, String eventId, @Nullable Map<String, String> params);

    void refreshExposureData(String spmPageName);

    void refreshExposureData();

    void refreshExposureDataByViewSpm(String spmPageName);


    /**
     * Latitude is a String while longitude and accuracy are doubles, so callers must turn latitude
     * into text first.
     */
    void updateGpsInfo(String latitude, double longitude, double accuracy);

    /**
     * 上报定位到的城市：城市名、经纬度、城市编码、行政区划id、定位来源、地址和附加信息
     */
    void updateCityInfo_SC_TaoBao(String city, double lat, double lon, String cityCode, String locationId,
                                  String source, String address, String extra);

    String getUtImei(@NonNull Context c);

    /**
     * pageObject is an Object, so an Activity, Fragment or other page holder can be passed.
     * getPageProperties and getSpmUrl take the same kind of page key.
     */
    void updatePageProperties(@NonNull Object pageObject, @NonNull Map<String, String> extraParams);

    void updateNextPageProperties(Map<String, String> aggregate_pageProperties);

    Map<String, String> getPageProperties(Object currentPageObject);

    void errorLog(String tag, String msg);

    void log(String tag, String msg);

    @Deprecated
    void registerBucket(Map map);

    void setGlobalProperty(@NonNull String key, @NonNull String value);

    /**
     * May return null, so callers must handle a missing current spm.
     */
    @Nullable
    String getCurrentPageSpm();

    @Nullable
    String getSpmUrl(Object pageObject);

    void setIgnoreTagForExposureView(View view);

    String getAnnotationPageName(Object pageObject);

    // 获取当前页面的名字，如果没有，返回默认值
    String getCurrentPageName();

    void preEnterActivity(Activity pageObject);

    //设置view 埋点属性
    void setDataBoardViewWithSpm(View v, String spm);

    void updateCacheSpmUrl(Object pageObject, Intent intent);

    View startExpoTrack(View view);

    /**
     * eventId is meant to be one of the EVENT_ID constants, with three string args and a map. The
     * two-argument overload supplies only arg1 and the map.
     */
    void commitEvent(int eventId, String arg1, String arg2, String arg3, Map<String, String> args);

    void commitEvent(String arg1, Map<String, String> args);

    /**
     * Takes the Activity hosting the Flutter page, plus its name and pbUrl. leaveFlutterPage takes
     * only that activity.
     */
    void enterFlutterPage(Activity activity, String currentPageName, String pbUrl);

    void leaveFlutterPage(Activity activity);

    String getCacheSpmUrl();

    boolean startExpoTrack(Activity pageObject);

}
