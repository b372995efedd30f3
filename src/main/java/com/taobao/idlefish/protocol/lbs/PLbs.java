/*
 * Contract for location services: GPS state checks, permission-gated refreshes with an optional
 * timeout and FishLbsListener, division lookup from GPS coordinates, a city list query, and a
 * local division cache whose settings live in DivisionCacheConfig. Callback carries both location
 * updates and city-list results, and the last refresh success time has a matching getter and
 * setter.
 */
package com.taobao.idlefish.protocol.lbs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.taobao.idlefish.protocol.Protocol;
import com.taobao.idlefish.protocol.api.ApiDivisionResponse;
import com.taobao.idlefish.protocol.appinfo.Division;
import com.taobao.idlefish.protocol.net.ApiCallBack;

import java.util.ArrayList;

/**
 * 功能: lbs相关操作
 */
public interface PLbs extends Protocol {

    /**
     * Equals 24 hours in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, computed in int
     * arithmetic, which stays below the int limit before widening to long.
     */
    long DEFAULT_CLEAR_CACHE_GAP = 1000 * 60 * 60 * 24; // 默认24小时

    /**
     * 定位的回调接口
     */
    interface Callback {

        /**
         * @param division 定位回调信息
         */
        void onLocationUpdated(Division division);

        /** queryAllCities 取到的城市 */
        void onSuccess(ArrayList<ApiDivisionResponse.DivisionItem> cities);

        void onFail();
    }

    /**
     * cache config
     */
    class DivisionCacheConfig {
        /**
         * Has no initialiser and no unit given here, so a new config holds 0 until it is set.
         */
        public int interval;
        /** 是否使用省市区的本地缓存 */
        public boolean useCache = true;
        /** 在Wi-Fi下是否拉取完整的省市区数据 */
        public boolean getAllCacheNew = false;
        /** 缓存过期时间，毫秒 */
        public long clearCacheTimeGap = DEFAULT_CLEAR_CACHE_GAP;
    }

    void openGps(Context c);

    boolean isGpsOpened(Context c);

    boolean canBeLocate();

    void locationUpdate();

    boolean isOpen(Context c);

    void checkPermissionAndRefreshLbs(Activity activity, boolean needRealTimeLocation, long timeout, FishLbsListener listener);

    void checkPermissionAndRefreshLbs(Activity activity, boolean needRealTimeLocation, FishLbsListener listener);

    void refreshLbs(long timeout, FishLbsListener listener);

    void refreshLbs(FishLbsListener listener);

    void refreshLbs();

    boolean isTimeout();

    long getLastRefreshSuccessTime();

    void setLastRefreshSuccessTime(long time);

    boolean useNewLbsStrategy();

    boolean isLbsServerRunning(Context context);

    void bindLbsService();

    void stopLbsService();

    void tbsRequestLocationResult();

    void getRefreshTag();

    void getLBSInfoByGps(Activity activity, @NonNull DivisionCallback divisionCallback);

    void getLBSInfoByGps(final Double latitude, final Double longitude, @NonNull DivisionCallback divisionCallback);

    void queryAllCities(Callback cb);

    void requestLocation(String locationType, ApiCallBack<ApiDivisionResponse> callBack);

    void tryRefresh();

    void readCacheGPSInfo();

    void updateGPSInfo(String cityCode, Division info);

    /**
     * A freshly built DivisionCacheConfig starts with the cache on, no full fetch over Wi-Fi, and
     * a 24-hour expiry.
     */
    DivisionCacheConfig getCacheConfig();

    void clearCache();

    void idleCache(Application application);

    void checkLbsPermission(Activity activityContext, boolean hasAppPermision, LbsPermissionCallback
            lbsPermissionCallback);

    boolean checkForbidUserLocation(Activity activity);

    void lbsPermissionUserTrack(String name, int eventType);

    void userForbidUserLocation(Activity activity);
}
