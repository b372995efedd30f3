/*
 * Implements the PLbs location module. It starts and binds FishLbsService, whose binder does the
 * actual location refreshes, and it tracks permission and provider state. It resolves GPS
 * coordinates to province, city and district through network requests. It also keeps an in-memory
 * map from a division id to that division's child DivisionItem list, saved as a timestamped
 * CacheDivisionObject in a device key-value store, and it expires or refills that map according to
 * a DivisionCacheConfig taken from remote config, then from the store, then from defaults.
 * init(Application) registers the config listener, loads the last clear time and the cached GPS,
 * and then starts the service; idleCache later restores or discards the saved map. A remote config
 * change flows through onChange, getRefreshTag, applyCacheConfig and tryRefresh to
 * refreshDivisionCache, which walks the downloaded division tree into the map.
 */
package com.taobao.idlefish.map;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.idlefish.blink.ExecInit;
import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.lbs.FishLbsService;
import com.taobao.idlefish.lbs.FishLbsService.LbsBinder;
import com.taobao.idlefish.map.activity.LBSPermissionUtil;
import com.taobao.idlefish.map.activity.LocationSwitch;
import com.taobao.idlefish.map.util.LocationUpdate;
import com.taobao.idlefish.protocol.api.ApiAllCitiesRequest;
import com.taobao.idlefish.protocol.api.ApiDivisionByGpsRequest;
import com.taobao.idlefish.protocol.api.ApiDivisionCacheRequest;
import com.taobao.idlefish.protocol.api.ApiDivisionCacheResponse;
import com.taobao.idlefish.protocol.api.ApiDivisionCacheResponse.SubDivisionVO;
import com.taobao.idlefish.protocol.api.ApiDivisionRequest;
import com.taobao.idlefish.protocol.api.ApiDivisionResponse;
import com.taobao.idlefish.protocol.api.ApiDivisionResponse.DivisionItem;
import com.taobao.idlefish.protocol.appinfo.Division;
import com.taobao.idlefish.protocol.appinfo.IFishApplicationInfo;
import com.taobao.idlefish.protocol.appinfo.PApplicationUtil;
import com.taobao.idlefish.protocol.fishkv.IFishKV;
import com.taobao.idlefish.protocol.fishkv.PKV;
import com.taobao.idlefish.protocol.lbs.DivisionCallback;
import com.taobao.idlefish.protocol.lbs.FishLbsListener;
import com.taobao.idlefish.protocol.lbs.FishLbsListener.ErrorCode;
import com.taobao.idlefish.protocol.lbs.LbsPermissionCallback;
import com.taobao.idlefish.protocol.lbs.PLbs;
import com.taobao.idlefish.protocol.lbs.PLbs.Callback;
import com.taobao.idlefish.protocol.lbs.PLbs.DivisionCacheConfig;
import com.taobao.idlefish.protocol.net.ApiCallBack;
import com.taobao.idlefish.protocol.net.IApiCallback;
import com.taobao.idlefish.protocol.net.PApiContext;
import com.taobao.idlefish.protocol.permission.DangerousPermission;
import com.taobao.idlefish.protocol.permission.PPermission;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.remoteconfig.RemoteConfigChangedListener;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.xframework.util.DoubleUtil;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.WifiUtils;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.tao.log.TLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered as the module behind the PLbs protocol. Several methods here reach the registered
 * instance through XModuleCenter.moduleForProtocol(PLbs.class) instead of calling this directly,
 * so that instance receives the calls.
 */
@FishModule(protocol = "com.taobao.idlefish.protocol.lbs.PLbs")
public class PLbsImpl implements PLbs, RemoteConfigChangedListener {

    /**
     * Sentinel for "no successful refresh yet". getLastRefreshSuccessTime treats any value of 0 or
     * below as not loaded and goes back to the store, and isTimeout treats it as timed out.
     */
    public static final long NO_REFRESH_SUC_TIME = -1;

    public static final String TAG = "LBS_TBS";
    /**
     * KV 模块名称
     */
    public final static String MODULE_NAME = "lbs";
    /**
     * 存储省市区数据的key
     */
    public final static String DVISION_CACHE = "DVISION_CACHE";
    /**
     * Store key for the last applied DivisionCacheConfig. applyCacheConfig writes it, and
     * getCacheConfig reads it as the fallback when remote config has no value.
     */
    public final static String DVISION_CACHE_CONFIG = "DVISION_CACHE_CONFIG";
    /**
     * 最后一次上传的GPS信息
     */
    private static final String LOCATE_GPS_KEY = "LOCATE_GPS";
    /**
     * 最后一次LBS刷新成功的时间
     */
    private static final String LAST_SUCCESS_REFRESH_TIME_KEY = "LAST_SUCCESS_REFRESH_TIME";
    /**
     * Shared by all instances and filled lazily by getConfig. It stays null, and remote config is
     * queried again on each call, until remote config returns an object.
     */
    private static Config config = null;
    /**
     * Time in milliseconds of the last division cache clear or full download. It is mirrored under
     * the "last_clear_division_cache_stamp" store key by clearCache, loadLastClearTime and the
     * success path of refreshDivisionCache.
     */
    private long lastClearTime = 0;
    /**
     * In-memory copy of the last successful location refresh time. It starts at the sentinel so
     * that the first read loads the stored value.
     */
    private long lastSuccessRefreshTime = NO_REFRESH_SUC_TIME;
    /**
     * 存储省市区数据的内存缓存
     */
    private ConcurrentHashMap<String, ArrayList<DivisionItem>> mDivisionCache = new ConcurrentHashMap<>();
    /**
     * Cache policy, read for useCache, getAllCacheNew and clearCacheTimeGap. It is null until
     * getCacheConfig or applyCacheConfig sets it; after that, getCacheConfig no longer consults
     * remote config and new values arrive only through applyCacheConfig.
     */
    private DivisionCacheConfig divisionCacheConfig;
    /**
     * Created once by getFishKV. updateGPSInfo and updateLocationInfo read this field directly, so
     * they expect getFishKV to have run earlier, as init(Application) does through
     * loadLastClearTime.
     */
    private IFishKV mFishKV;
    /**
     * All-cities list from the last successful queryAllCities request. It is reused as the answer
     * while non-empty, emptied in place by clearLocalData, and set to null when a request fails.
     */
    private ArrayList<DivisionItem> result;
    // ==== for GPS
    private LbsBinder lbsBinder;

    public PLbsImpl() {

    }

    /**
     * Runs in the idle init phase after PLbs is ready. It looks the module up through its protocol
     * so the registered instance restores its own saved division cache.
     */
    @ExecInit(initDepends = "com.taobao.idlefish.protocol.lbs.PLbs", phase = "idle")
    public static void initIdleCache(Application application) {
        XModuleCenter.moduleForProtocol(PLbs.class).idleCache(application);
    }

    /**
     * 读取配置信息
     *
     * @return 配置
     */
    private static Config getConfig() {
        // Only a non-null remote value is stored, so a missing config leaves the static field null
        // and the next call asks remote config again.
        if (config == null) {
            Config config_ = XModuleCenter.moduleForProtocol(PRemoteConfigs.class)
                    .getValueObject("android_switch_high", "query_division_config", Config.class);
            if (config_ != null) {
                config = config_;
            }
        }
        return config;
    }

    public IFishKV getFishKV(Application application) {
        // Double-checked creation under the class lock, so that concurrent first callers build a
        // single store for module "lbs" with DEVICE storage type.
        if (mFishKV == null) {
            synchronized (PLbsImpl.class) {
                if (mFishKV == null) {
                    mFishKV = XModuleCenter.moduleForProtocol(PKV.class).createKV(application, MODULE_NAME, PKV.StoreType.DEVICE);
                }
            }
        }
        return mFishKV;
    }

    /**
     * 遍历转化ch
     */
    private List<SubDivisionVO> convertChildren(SubDivisionVO data) {
        // Converts the direct children of data into DivisionItems, caches them under data's id,
        // and returns the raw child list so the caller can recurse. Children with id 0 are
        // dropped; for example, children with ids 0, 11 and 12 yield items 11 and 12 stored under
        // key String.valueOf(data.id).
        ArrayList<DivisionItem> items = new ArrayList<>();
        if (data != null) {
            List<SubDivisionVO> ch = data.ch;
            if (data.ch != null && data.ch.size() != 0) {
                for (SubDivisionVO item : ch) {
                    if (item.id == 0) {
                        continue;
                    }
                    DivisionItem division = new DivisionItem();
                    division.id = String.valueOf(item.id);
                    division.pinyinAbb = item.pinyinAbb;
                    division.na = item.na;
                    division.level = item.level;
                    division.hasChild = item.hasChild;
                    items.add(division);
                }
            }
            // A node whose children are all missing or have id 0 gets no map entry, so a leaf
            // never stores an empty list. The raw child list is still returned even when every
            // child was skipped.
            if (items.size() > 0) {
                getDivisionCache().put(String.valueOf(data.id), items);
            }
            return data.ch;
        }
        return null;
    }

    private ConcurrentHashMap<String, ArrayList<DivisionItem>> getDivisionCache() {
        return mDivisionCache;
    }

    /**
     * Under the new strategy, asks the bound service for a fresh fix. Under the old strategy,
     * answers at once from the AMapLocation already held by the app info. The listener receives
     * either a Division or an error code.
     */
    private void requestLocationRefresh(Activity activity, FishLbsListener fishLbsListener) {
        if (LocationSwitch.instance().useNewLbsStrategy()) {
            boolean hasFineLocationPermission = XModuleCenter.moduleForProtocol(PPermission.class).checkPermission(XModuleCenter.getApplication(), DangerousPermission.ACCESS_COARSE_LOCATION);
            // Fails immediately only when there is no activity and the coarse location permission
            // is also missing. When an activity is supplied, the refresh goes ahead even without
            // the permission.
            if (activity == null && !hasFineLocationPermission) {
                if (fishLbsListener != null) {
                    fishLbsListener.onLbsRefreshFail(ErrorCode.AMapLocationErrorPermissionUngranted, "");
                }
            } else {
                // Allows 30 000 ms normally and 60 000 ms when getCacheDivision(false) returns
                // null, that is, when no division has been cached yet.
                long timeout = 30000;
                IFishApplicationInfo appInfo = XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo();
                if (appInfo.getCacheDivision(false) == null) {
                    timeout = 60000;
                }
                // Goes through the registered PLbs module, which ends up in refreshLbs(long,
                // FishLbsListener) and the service binder.
                XModuleCenter.moduleForProtocol(PLbs.class).refreshLbs(timeout, fishLbsListener);
            }
        } else {
            // The old strategy makes no new location request. It copies province, city, district,
            // codes and coordinates from the last stored AMapLocation into a new Division.
            IFishApplicationInfo appInfo = XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo();
            AMapLocation aMapLocation = (AMapLocation) appInfo.getaMapLocation();
            if (aMapLocation != null) {
                Division division = new Division();
                division.province = aMapLocation.getProvince();
                division.city = aMapLocation.getCity();
                division.district = aMapLocation.getDistrict();
                division.cityCode = aMapLocation.getCityCode();
                division.lat = aMapLocation.getLatitude();
                division.lon = aMapLocation.getLongitude();
                division.locationId = aMapLocation.getAdCode();
                division.country = aMapLocation.getCountry();
                fishLbsListener.onLbsRefreshSuccess(division);
            } else {
                XModuleCenter.moduleForProtocol(PTBS.class)
                        .errorLog("fishlbs", "fail in getDivision use old...code=" + ErrorCode.AMapLocationErrorUnknown + ",msg=" + ErrorCode.AMapLocationErrorPermissionUngranted.msg + ",fishLbsListener=" + fishLbsListener);
                if (fishLbsListener != null) {
                    fishLbsListener.onLbsRefreshFail(ErrorCode.AMapLocationErrorUnknown, ErrorCode.AMapLocationErrorUnknown.msg);
                }
            }
        }
    }

    /**
     * Reads the clear-cache policy from remote config. If the policy is not there yet, one retry
     * runs after 3000 ms on the executor, and the callback gets a failure if the policy is still
     * absent. The one-element array lets the anonymous Runnable assign the result, because
     * captured locals must be final.
     */
    private void fetchClearCacheConfig(final ConfigCallback callback) {
        final DivisionCacheConfig[] ret = new DivisionCacheConfig[1];
        ret[0] = XModuleCenter.moduleForProtocol(PRemoteConfigs.class)
                .getValueObject("android_switch_high", "should_clear_division_cache", DivisionCacheConfig.class);
        if (ret.length == 0 || ret[0] == null) {
            // 远端配置可能尚未就绪，延迟后再取一次
            XModuleCenter.moduleForProtocol(PExecutor.class).runDelayed(new Runnable() {
                @Override
                public void run() {
                    ret[0] = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValueObject("android_switch_high", "should_clear_division_cache", DivisionCacheConfig.class);
                    if (ret.length == 0 || ret[0] == null) {
                        if (callback != null) {
                            callback.onFailure(-1, "ret.length == 0 || ret[0] == null");
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(ret[0]);
                        }
                    }
                }
            }, 3000);
        } else {
            callback.onSuccess(ret[0]);
        }
    }

    /**
     * Replaces the map entry for tag with the response's result list and saves the whole map.
     * Callers check that getData() and result are non-null first, since ConcurrentHashMap rejects
     * null values.
     */
    private void cacheResponse(ApiDivisionResponse response, String tag) {
        ConcurrentHashMap<String, ArrayList<DivisionItem>> divisionCache = getDivisionCache();
        divisionCache.remove(tag);
        divisionCache.put(tag, response.getData().result);
        // Passing the same map instance back leaves the field unchanged and only schedules the
        // asynchronous save.
        setDivisionCache(divisionCache);
    }

    /**
     * A null config keeps the current policy, or installs a default one if there is none; a
     * non-null config replaces the policy. Writing the policy to the store and running tryRefresh
     * happen together in one executor task, so the refresh sees the newly applied policy.
     */
    private void applyCacheConfig(DivisionCacheConfig config) {
        if (config == null) {
            if (divisionCacheConfig == null) {
                divisionCacheConfig = new DivisionCacheConfig();
            }
        } else {
            this.divisionCacheConfig = config;
        }
        XModuleCenter.moduleForProtocol(PExecutor.class).run(new Runnable() {
            @Override
            public void run() {
                getFishKV(XModuleCenter.getApplication()).putObject(DVISION_CACHE_CONFIG, divisionCacheConfig);
                tryRefresh();
            }
        });
    }

    /**
     * True when no saved object exists, or when it has a map, a policy exists, and its age exceeds
     * clearCacheTimeGap. Example: with a gap of 86 400 000 ms, a snapshot 100 000 000 ms old gives
     * true. A snapshot with a null map, or one 50 000 000 ms old, gives false.
     */
    private boolean shouldClearCache(CacheDivisionObject obj) {
        DivisionCacheConfig config = getCacheConfig();
        return !(obj != null && (config == null || obj.mDivisionCache == null || (System.currentTimeMillis() - obj.mTimeStamp) <= config.clearCacheTimeGap));
    }

    /**
     * Reads the stored clear stamp, using the in-memory value as the default, and writes it back
     * so the key exists afterwards. Any store error leaves the in-memory value as the result.
     */
    private long loadLastClearTime() {
        long loadTime = lastClearTime;
        try {
            IFishKV mFishKVReal = getFishKV(XModuleCenter.getApplication());
            loadTime = mFishKVReal.getLong("last_clear_division_cache_stamp", lastClearTime);
            mFishKVReal.putLong("last_clear_division_cache_stamp", loadTime);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return loadTime;
    }

    /**
     * 设置并持久化数据信息
     */
    private void setDivisionCache(ConcurrentHashMap<String, ArrayList<DivisionItem>> mDivisionCache) {
        // Replaces the map reference and schedules an asynchronous save. Callers pass a restored
        // map, a new empty map, or the current map itself.
        this.mDivisionCache = mDivisionCache;
        persistDivisionCache();
    }

    /**
     * Depth-first walk of the division tree. For each child not yet in the map, or for every child
     * when ignoreExists is true, convertChildren caches that child's children and the walk
     * descends into them. When ignoreExists is false, a child already in the map is skipped
     * together with its whole subtree.
     */
    private void cacheChildrenRecursive(List<SubDivisionVO> ch, boolean ignoreExists) {
        Log.d("jinyi.cyp57", "parseChildren");
        if (ch != null && ch.size() > 0) {
            Log.d("jinyi.cyp57", "parseChildren ch.size() > 0");
            for (SubDivisionVO chDivision : ch) {
                // 已缓存的跳过，除非要求覆盖
                if (getDivisionCache().containsKey(String.valueOf(chDivision.id)) && !ignoreExists) {
                    Log.d("jinyi.cyp57", "跳过  " + chDivision.na);
                    continue;
                }
                Log.d("jinyi.cyp57", "加入  " + chDivision.na);
                List<SubDivisionVO> chRealChildDivision = convertChildren(chDivision);
                if (chRealChildDivision != null && chRealChildDivision.size() > 0) {
                    cacheChildrenRecursive(chRealChildDivision, ignoreExists);
                }
            }
        }
    }

    /**
     * Any exception from the Wi-Fi check counts as not on Wi-Fi, which makes tryRefresh skip the
     * full download.
     */
    private boolean isWifiConnected() {
        try {
            return WifiUtils.a().isWifi(XModuleCenter.getApplication());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Registers this instance so that onChange is called for remote config namespace updates.
     */
    private void registerConfigListener() {
        XModuleCenter.moduleForProtocol(PRemoteConfigs.class).registerConfigChangedListener(this);
    }

    /**
     * Empties the division map and the all-cities list in place, then saves the now-empty map,
     * subject to the useCache check in persistDivisionCache.
     */
    private void clearLocalData() {
        getDivisionCache().clear();
        if (result != null) {
            result.clear();
        }
        setDivisionCache(getDivisionCache());
    }

    /**
     * Saving is skipped when the policy has useCache set to false. The executor task reads the map
     * when it runs rather than when it is scheduled, so changes made in between are included in
     * the snapshot.
     */
    private void persistDivisionCache() {
        DivisionCacheConfig config = getCacheConfig();
        if (config != null && !config.useCache) {
            return;
        }
        // 异步保存
        XModuleCenter.moduleForProtocol(PExecutor.class).run(new Runnable() {
            @Override
            public void run() {
                try {
                    // 存储数据
                    CacheDivisionObject result = new CacheDivisionObject();
                    result.mDivisionCache = getDivisionCache();
                    // This timestamp marks when the snapshot was written. idleCache and
                    // shouldClearCache compare its age with clearCacheTimeGap to decide expiry.
                    result.mTimeStamp = System.currentTimeMillis();
                    getFishKV(XModuleCenter.getApplication()).putObject(DVISION_CACHE, result);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds on the UI thread with BIND_AUTO_CREATE. The binder only appears later in the
     * connection callback, so a refreshLbs call made before that fails and starts another bind.
     */
    @Override
    public void bindLbsService() {
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUI(new Runnable() {
            @Override
            public void run() {
                XModuleCenter.getApplication().bindService(new Intent(XModuleCenter.getApplication(), FishLbsService.class), connection, Context.BIND_AUTO_CREATE);
            }
        });
    }

    /**
     * 是否可以进行位置上报
     */
    @Override
    public boolean canBeLocate() {
        // True only when the app info holds both a latitude and a longitude; zero values still
        // count as present.
        IFishApplicationInfo appInfo = XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo();
        Double nowLat = appInfo.getLat();
        Double nowLon = appInfo.getLon();
        if (nowLat != null && nowLon != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the flag that userForbidUserLocation sets in the default shared preferences; the
     * result is false when the flag was never set.
     */
    @Override
    public boolean checkForbidUserLocation(Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isForbidLocationByUser", false);
    }

    @Override
    public void checkLbsPermission(Activity activity, boolean updateLocation, LbsPermissionCallback lbsPermissionCallback) {
        LBSPermissionUtil.checkLbsPermission(activity, updateLocation, lbsPermissionCallback);
    }

    /**
     * The permission check reports two events, a permission result and a location init, in either
     * order. The callback records whichever arrives first and decides when the second arrives,
     * refreshing only when the init code is "1".
     */
    @Override
    public void checkPermissionAndRefreshLbs(Activity mActivity, boolean isManual, final long timeout, final FishLbsListener fishLbsListener) {
        Log.e("jinyi.cyp67", "checkPermissionAndRefreshLbs...activity=" + mActivity);
        //检查权限、刷新位置
        LBSPermissionUtil.checkLbsPermission(mActivity, isManual, new LbsPermissionCallback() {
            // permissionDone and initDone record which event has arrived; code keeps the init code
            // until the permission result comes in.
            private boolean permissionDone;
            private boolean initDone;
            private String code;

            @Override
            public boolean isFinished() {
                return true;
            }

            @Override
            public void onLBSInit(String code, String msg, AMapLocation aMapLocation) {
                Log.e("jinyi.cyp67", "onLBSInit... permissionDone=" + permissionDone + ",fishLbsListener=" + fishLbsListener);
                // The permission result came first, so the decision is made now: code "1" starts a
                // refresh with the caller's timeout, and any other code fails the listener.
                if (permissionDone) {
                    boolean equals = "1".equals(code);
                    Log.e("jinyi.cyp67", "onLBSInit...  isSuccess=" + equals);
                    if (equals) {
                        refreshLbs(timeout, fishLbsListener);
                    } else if (fishLbsListener != null) {
                        fishLbsListener.onLbsRefreshFail(ErrorCode.AMapLocationErrorUnknown, "");
                    }
                } else {
                    // The permission result has not come yet; the init code is kept for
                    // onPermissionResult.
                    this.initDone = true;
                    this.code = code;
                }
            }

            @Override
            public void onPermissionResult(AlertType alertType, boolean isGPSOpen, boolean isNetworkOpen, String code) {
                Log.e("jinyi.cyp67", "onPermissionResult... " + ",initDone=" + initDone + ",fishLbsListener=" + fishLbsListener);
                // Code "04" ends the flow with a failure and leaves permissionDone false. A later
                // onLBSInit then only records its code and never refreshes.
                if ("04".equals(code)) {
                    if (fishLbsListener != null) {
                        fishLbsListener.onLbsRefreshFail(ErrorCode.AMapLocationErrorUnknown, "");
                    }
                    return;
                }
                this.permissionDone = true;
                // If init has already reported, its stored code decides now; otherwise onLBSInit
                // will make the decision when it arrives.
                if (initDone) {
                    boolean equals = "1".equals(this.code);
                    Log.e("jinyi.cyp67", "onPermissionResult...  isSuccess=" + equals);
                    if (equals) {
                        refreshLbs(timeout, fishLbsListener);
                    } else if (fishLbsListener != null) {
                        fishLbsListener.onLbsRefreshFail(ErrorCode.AMapLocationErrorUnknown, "");
                    }
                }
            }

            @Override
            public void releaseLbsPermissionCallbackIfFinished() {
            }
        });
    }

    @Override
    public void checkPermissionAndRefreshLbs(Activity mActivity, boolean isManual, FishLbsListener fishLbsListener) {
        Log.e("jinyi.cyp67", "checkPermissionAndRefreshLbs...activity=" + mActivity);
        // Uses 30 000 ms when a division is already cached and -1 otherwise; the -1 is passed on
        // unchanged to the overload below.
        int timeout = XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo().getCacheDivision(false) != null ? 30 * 1000 : -1;
        checkPermissionAndRefreshLbs(mActivity, isManual, timeout, fishLbsListener);
    }

    @Override
    public void clearCache() {
        // Stamps the clear time in memory and in the store before emptying the map, so
        // loadLastClearTime after a restart sees this clear.
        long tmpTime = System.currentTimeMillis();
        Log.e("jinyi.cyp77", "clearCache...1");
        this.lastClearTime = tmpTime;
        getFishKV(XModuleCenter.getApplication()).putLong("last_clear_division_cache_stamp", lastClearTime);
        clearLocalData();
    }

    /**
     * 获取缓存配置
     */
    @Override
    public DivisionCacheConfig getCacheConfig() {
        // On first use, the policy comes from remote config, then from the copy saved under
        // DVISION_CACHE_CONFIG, then from a new default object. The result is non-null from then
        // on.
        if (divisionCacheConfig == null) {
            synchronized (PLbsImpl.class) {
                if (divisionCacheConfig == null) {
                    DivisionCacheConfig config_ = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValueObject("android_switch_high", "should_clear_division_cache", DivisionCacheConfig.class);
                    if (config_ != null) {
                        this.divisionCacheConfig = config_;
                    }
                    if (divisionCacheConfig == null) {
                        this.divisionCacheConfig = getFishKV(XModuleCenter.getApplication()).getObject(DVISION_CACHE_CONFIG, DivisionCacheConfig.class);
                    }
                    if (divisionCacheConfig == null) {
                        divisionCacheConfig = new DivisionCacheConfig();
                    }
                }
            }
        }
        return divisionCacheConfig;
    }

    /**
     * 地址获取的GPS值
     *
     * @param mActivity
     * @param callback
     */
    @Override
    public void getLBSInfoByGps(Activity mActivity, @NonNull final DivisionCallback callback) {
        // Tracking call made through the registered PLbs module, with alert type 3 and either the
        // activity's simple class name or "null".
        XModuleCenter.moduleForProtocol(PLbs.class).lbsPermissionUserTrack("getLBSInfoByGps activity="
                + (mActivity != null ? mActivity.getClass().getSimpleName() : "null"), 3);
        requestLocationRefresh(mActivity, new FishLbsListener() {
            @Override
            public void onLbsRefreshSuccess(Division division) {
                // A refresh that succeeds but carries no latitude or longitude is still reported
                // as an error.
                if (division != null && division.lon != null && division.lat != null) {
                    callback.onGetGps(division);
                } else {
                    callback.onError("error: GPS为空");
                }
            }

            @Override
            public void onLbsRefreshFail(ErrorCode errorCode, String msg) {
                callback.onError("" + errorCode + ":" + msg);
            }
        });
    }

    @Override
    public void getLBSInfoByGps(final Double nowLat, final Double nowLon, @NonNull final DivisionCallback callback) {
        // Only a missing value or the pair (0, 0) counts as no GPS; a single zero coordinate is
        // still sent. Example: (0.0, 116.4) sends a request, while (0.0, 0.0) calls onNoGps.
        if (nowLat != null && nowLon != null && (nowLat != 0 || nowLon != 0)) {
            ApiDivisionByGpsRequest request = new ApiDivisionByGpsRequest();

            request.latitude = nowLat;
            request.longitude = nowLon;

            android.util.Log.e("fishlbs", "getLBSInfoByGps1");

            XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new IApiCallback<ApiDivisionResponse>() {
                @Override
                public void onSuccess(ApiDivisionResponse response) {
                    Log.e("fishlbs", "getLBSInfoByGps2Success");
                    if (response != null && response.getData() != null && response.getData().division != null) {
                        SubDivisionVO rootDivision = response.getData().division;
                        Division division = new Division();
                        division.area = rootDivision.na;

                        // When present, the result list is cached under the root division's id, so
                        // requestLocation can answer that id later without a request.
                        if (response.getData().result != null) {
                            cacheResponse(response, String.valueOf(rootDivision.id));
                        }
                        List<SubDivisionVO> ch = rootDivision.ch;
                        // Fills province, city and district from the children in order, each field
                        // taking the next child while it is still empty, and stops after district.
                        // Example: children A, B, C and D give province A, city B and district C.
                        // A child with an empty name leaves its field empty, so the next child
                        // fills that same field.
                        if (ch != null && ch.size() > 0) {
                            for (SubDivisionVO c : ch) {
                                if (TextUtils.isEmpty(division.province)) {
                                    division.province = c.na;
                                } else if (TextUtils.isEmpty(division.city)) {
                                    division.city = c.na;
                                } else if (TextUtils.isEmpty(division.district)) {
                                    division.district = c.na;
                                    break;
                                }
                            }
                        }
                        // The coordinates returned are the ones the request was made with, not
                        // values from the response.
                        division.lon = nowLon;
                        division.lat = nowLat;
                        callback.onGetGps(division);
                    } else {
                        callback.onError("服务器异常" + nowLat + "," + nowLon);
                    }
                }

                @Override
                public void onFail(int errorCode, String msg) {
                    Log.e("fishlbs", "getLBSInfoByGps2Fail");
                    callback.onError("网络异常");
                }
            });
        } else {
            if (callback != null) {
                callback.onNoGps();
            }
        }
    }

    @Override
    public long getLastRefreshSuccessTime() {
        // The store is read whenever the cached value is not positive, so a stored -1 or 0 is read
        // again on every call.
        if (lastSuccessRefreshTime <= 0) {
            lastSuccessRefreshTime = getFishKV(XModuleCenter.getApplication()).getLong(LAST_SUCCESS_REFRESH_TIME_KEY, NO_REFRESH_SUC_TIME);
        }
        return lastSuccessRefreshTime;
    }

    @Override
    public void getRefreshTag() {
        // A failure to get the remote policy is ignored: the current policy stays and no refresh
        // starts.
        fetchClearCacheConfig(new ConfigCallback() {
            @Override
            public void onSuccess(DivisionCacheConfig config) {
                applyCacheConfig(config);
            }

            @Override
            public void onFailure(int code, String desc) {

            }
        });
    }

    /**
     * Reports the city change, then saves the new city and locationId, which the next
     * updateGPSInfo compares against.
     */
    public void updateLocationInfo(String pre_city, String pre_locationId, String city, String locationId) {
        LocationUpdate.uploadCityChange(pre_city, pre_locationId, city, locationId);
        mFishKV.putString("city", city);
        mFishKV.putString("locationId", locationId);
    }

    @Override
    public void idleCache(Application app) {
        Log.e("jinyi.cyp", "idleCache");
        // 1. 省市区
        CacheDivisionObject result = getFishKV(app).getObject(DVISION_CACHE, CacheDivisionObject.class, null);
        DivisionCacheConfig config_ = getCacheConfig();
        if (result != null) {
            try {
                if (config_ != null && result.mDivisionCache != null && (System.currentTimeMillis() - result.mTimeStamp) < config_.clearCacheTimeGap) {
                    setDivisionCache(result.mDivisionCache);
                } else {
                    // clearCache already empties the map and schedules a save; the next line swaps
                    // in a fresh instance and schedules another save.
                    clearCache();
                    setDivisionCache(new ConcurrentHashMap<String, ArrayList<DivisionItem>>());
                }
            } catch (Throwable e) {
                e.printStackTrace();
                setDivisionCache(new ConcurrentHashMap<String, ArrayList<DivisionItem>>());
            }
        }

        // 2. 未开启缓存时清空数据
        if (config_ != null && !config_.useCache) {
            // When the policy disables caching, any restored data is emptied as well, and
            // persistDivisionCache then skips the save.
            clearLocalData();
        }
    }

    /**
     * Starts and binds the service, logging any failure instead of throwing. Unlike
     * init(Application), it neither registers the config listener nor loads stored state.
     */
    public void init() {
        try {
            Log.e("jinyi.cyp67", "lbs init...");
            Intent intent = new Intent(XModuleCenter.getApplication(), FishLbsService.class);
            XModuleCenter.getApplication().startService(intent);
            bindLbsService();
        } catch (Throwable e) {
            e.printStackTrace();
            XModuleCenter.moduleForProtocol(PTBS.class).errorLog("initPlbsImpl_crash", e.getMessage());
            TLog.loge("fishlbs", "initPlbsImpl_crash : " + Log.getExceptionMsg(e));
        }
    }

    /**
     * Runs in the interactive phase after the listed protocols are ready. The config listener, the
     * stored clear time and the cached GPS are set up before the service is started and bound.
     */
    @ModuleInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.protocol.tbs.PTBS",
            "com.taobao.idlefish.protocol.xexecutor.PExecutor", "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
            "com.taobao.idlefish.protocol.net.PApiContext",
            "com.taobao.idlefish.protocol.interceptor.PSecurityInterceptor",
            "com.taobao.idlefish.protocol.traffic.PTrafficStat", "com.taobao.idlefish.protocol.permission.PPermission"}, phase = "interactive")
    public void init(final Application application) {
        Log.e("jinyi.cyp67", "lbs init...");

        registerConfigListener();

        lastClearTime = loadLastClearTime();

        readCacheGPSInfo();

        try {
            final Intent intent = new Intent(application, FishLbsService.class);
            application.startService(intent);
            bindLbsService();
        } catch (Throwable e) {
            e.printStackTrace();
            XModuleCenter.moduleForProtocol(PTBS.class).errorLog("fishlbs", "start or bind service error: " + Log.getExceptionMsg(e));
            TLog.loge("fishlbs", "start or bind service error: "
                    + Log.getExceptionMsg(e));
        }
    }

    @Override
    public boolean isGpsOpened(Context context) {
        // Checks only the GPS provider; isOpen also accepts the network provider.
        Context appContext = context.getApplicationContext();
        LocationManager locationManager = (LocationManager) appContext
                .getSystemService(Context.LOCATION_SERVICE);
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean isLbsServerRunning(Context context) {
        // Scans the running services for FishLbsService by class name; any exception is treated as
        // not running.
        try {
            ActivityManager myManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningService = myManager
                    .getRunningServices(Integer.MAX_VALUE);
            for (int i = 0; i < runningService.size(); i++) {
                if (runningService.get(i).service.getClassName().equals(
                        FishLbsService.class.getName())) {

                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 定位服务（GPS 或网络）是否开启
     *
     * @param context
     * @return
     */
    @Override
    public boolean isOpen(Context context) {
        boolean result;
        boolean gps;
        boolean network;
        // True when either the GPS or the network provider is enabled; an exception while querying
        // LocationManager gives false.
        try {
            Context appContext = context.getApplicationContext();
            LocationManager locationManager = (LocationManager) appContext
                    .getSystemService(Context.LOCATION_SERVICE);
            gps = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            network = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Throwable e) {
            return false;
        }

        if ((gps) || (network)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 是否需要refresh
     */
    @Override
    public boolean isTimeout() {
        // Timed out unless a refresh has succeeded and its age is within the force-refresh gap.
        // Example: with a gap of 600 000 ms, a success 500 000 ms ago gives false, while one 700
        // 000 ms ago, or none recorded, gives true.
        long lastLbsTime = getLastRefreshSuccessTime();
        long totalForceLocateTime = LocationSwitch.instance().getLocationForceRefreshTimeGap();
        long now = System.currentTimeMillis();
        return !((lastLbsTime > 0) && (now - lastLbsTime <= totalForceLocateTime));
    }

    @Override
    public void lbsPermissionUserTrack(String mess, int alertType) {
    }

    @Override
    public void locationUpdate() {
        LocationUpdate.update();
    }

    @Override
    public void onChange(String namespace) {
        // Only the namespace that holds the division cache policy triggers a re-read of the
        // policy.
        if ("android_switch_high".equals(namespace)) {
            getRefreshTag();
        }
    }

    @Override
    public void openGps(Context context) {
        // Opens the location source settings from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK. If no activity handles that screen, it falls back to the general
        // settings screen.
        Intent gpsOptionsIntent = new Intent();
        gpsOptionsIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        gpsOptionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.getApplicationContext().startActivity(gpsOptionsIntent);
        } catch (ActivityNotFoundException ex) {
            gpsOptionsIntent.setAction(Settings.ACTION_SETTINGS);
            try {
                context.getApplicationContext().startActivity(gpsOptionsIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void queryAllCities(final Callback callback) {
        // A null callback makes the call a no-op, and a non-empty cached list is answered
        // synchronously without a request.
        if (callback == null) {
            return;
        }
        if (result != null && result.size() > 0) {
            callback.onSuccess(result);
            return;
        }
        ApiAllCitiesRequest request = new ApiAllCitiesRequest();
        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new IApiCallback<ApiDivisionResponse>() {

            @Override
            public void onSuccess(ApiDivisionResponse response) {
                // A missing or empty list counts as a failure and resets the cached list, so the
                // next call sends a new request.
                if (response != null && response.getData() != null && response.getData().result != null && response.getData().result.size() > 0) {
                    result = response.getData().result;
                    callback.onSuccess(result);
                } else {
                    result = null;
                    callback.onFail();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onFail();
                result = null;
            }
        });

    }

    @Override
    public void readCacheGPSInfo() {
        try {
            // Restores the last division saved by updateGPSInfo into the app info. A missing entry
            // leaves the app info untouched, and errors are only printed.
            Division objGps = getFishKV(XModuleCenter.getApplication()).getObject(LOCATE_GPS_KEY, Division.class);
            IFishApplicationInfo appInfo = XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo();

            if (appInfo != null) {
                if (objGps != null) {
                    appInfo.setDivision(objGps);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshLbs() {
        // Fire-and-forget refresh with the 30 000 ms default and no listener.
        refreshLbs(null);
    }

    @Override
    public void refreshLbs(long timeout, FishLbsListener fishLbsListener) {
        // The binder is set only while the service is connected. Without it, the listener fails at
        // once with ServiceUnbinded and a new bind starts, so a later call can succeed.
        if (lbsBinder != null) {
            Log.e("jinyi.cyp67", "lbs refreshLbs ok...");
            lbsBinder.refreshLbs(timeout, fishLbsListener);
        } else {
            Log.e("jinyi.cyp67", "lbs refreshLbs fail...");
            XModuleCenter.moduleForProtocol(PTBS.class).errorLog("fishlbs", "refreshLbs Fail...mLbsBinder=" + lbsBinder);
            if (fishLbsListener != null) {
                fishLbsListener.onLbsRefreshFail(ErrorCode.AMapLocationErrorServiceUnbinded, "定位失败，请稍后再试");
            }
            bindLbsService();
        }
    }

    @Override
    public void refreshLbs(FishLbsListener fishLbsListener) {
        refreshLbs(30 * 1000, fishLbsListener);
    }

    @Override
    public void requestLocation(final String id, final ApiCallBack<ApiDivisionResponse> callback) {

        // Answers from the division map when id is non-empty and has a non-null entry, wrapping
        // the cached list in a new response. Otherwise it requests the division, caches a non-null
        // result under id, and passes the response on unchanged.
        if (!TextUtils.isEmpty(id) && getDivisionCache() != null && getDivisionCache().containsKey(id) && getDivisionCache().get(id) != null) {
            if (callback != null) {
                ApiDivisionResponse response = new ApiDivisionResponse();
                ApiDivisionResponse.Data data = new ApiDivisionResponse.Data();
                data.result = getDivisionCache().get(id);
                response.setData(data);

                callback.onSuccess(response);
            }
            TLog.logd(null, PLbsImpl.class.getSimpleName(),
                    "find in Cache when requestLocation..." + getDivisionCache().get(id));
            Log.d("jinyi.cyp77", "find in Cache when requestLocation..." + getDivisionCache().get(id));
            return;
        }

        ApiDivisionRequest request = new ApiDivisionRequest();

        request.divisionId = id;

        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new IApiCallback<ApiDivisionResponse>() {
            @Override
            public void onSuccess(ApiDivisionResponse response) {
                if (response != null && response.getData() != null && response.getData().result != null) {
                    cacheResponse(response, id);
                }
                if (null != callback) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (null != callback) {
                    callback.onFailed(String.valueOf(code), msg);
                }
            }
        });
    }

    @Override
    public void setLastRefreshSuccessTime(long lastRefreshSuccessTime) {
        // Stores the time in memory and in the store. A value of 0 or below makes
        // getLastRefreshSuccessTime read the store again on later calls.
        this.lastSuccessRefreshTime = lastRefreshSuccessTime;
        getFishKV(XModuleCenter.getApplication()).putLong(LAST_SUCCESS_REFRESH_TIME_KEY, lastSuccessRefreshTime);
    }

    @Override
    public void stopLbsService() {
        // Stops the started service by intent; errors are logged rather than thrown.
        try {
            Intent intent = new Intent(XModuleCenter.getApplication(), FishLbsService.class);
            XModuleCenter.getApplication().stopService(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            TLog.loge("fishlbs", "initPlbsImpl_stopLbsService_crash : " + Log.getExceptionMsg(e));
        }
    }

    @Override
    public void tbsRequestLocationResult() {
        // Asks the app info for a division with a 60 000 ms argument. On a non-null result it
        // reads city and locationId from the app info on the executor, falling back to the
        // callback's division when a read throws, and sends them with the coordinates to the
        // tracking module. A missing latitude or longitude is sent as 0.
        final IFishApplicationInfo appInfo = XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo();
        appInfo.getDivision(60000L, new FishCacheService.FishLbsTBSLogCallback() {
            @Override
            public void onDivision(final Division division) {
                if (division != null) {
                    XModuleCenter.moduleForProtocol(PExecutor.class).run(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                double lat = division.lat != null ? division.lat : 0;
                                double lon = division.lon != null ? division.lon : 0;
                                // Summary text sent with the report, holding the coordinates and
                                // the stored location hash code.
                                StringBuilder shuJvBuf = new StringBuilder();
                                String aMapLocationHashCode = appInfo.getStringFromDivision("aMapLocationHashCode");
                                TLog.logi("fishlbs", "tbsRequestLocationResult.getDivision  appInfo.hashCode=" + appInfo.hashCode() + ",aMapLocationHashCode=" + aMapLocationHashCode);
                                shuJvBuf.append("lat=" + lat).append(",lon=" + lon).append(",aMapLocationHashCode=" + aMapLocationHashCode);
                                String city = null;
                                String code = null;
                                try {
                                    city = appInfo.getStringFromDivision("city");
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    TLog.loge("fishlbs", "获取 getCity stacktrace : " + Log.getExceptionMsg(e));
                                    city = division.city;
                                }
                                try {
                                    code = appInfo.getStringFromDivision("locationId");
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                    TLog.loge("fishlbs", "获取 location stacktrace : " + Log.getExceptionMsg(e));
                                    code = division.locationId;
                                }

                                XModuleCenter.moduleForProtocol(PTBS.class).updateCityInfo_SC_TaoBao(city, lat, lon, "", code, "amap", "",
                                        shuJvBuf.toString());
                                TLog.logi("fishlbs", "tbsRequestLocationResult.getDivision  execute=" + appInfo.hashCode() + ",shuJvBuf=" + shuJvBuf.toString()
                                        + " ,city=" + city);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                TLog.loge("fishlbs", "tbsRequestLocationResult.getDivision.Handle error : " + Log.getExceptionMsg(e));
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void tryRefresh() {
        DivisionCacheConfig config_ = getCacheConfig();
        // A full division download starts only on Wi-Fi, and only when the policy both allows
        // caching and asks for a full refresh through getAllCacheNew; refreshDivisionCache then
        // applies its own expiry check.
        if ((config_ == null || (config_.useCache && config_.getAllCacheNew)) && isWifiConnected()) {
            refreshDivisionCache();
        }
    }

    @Override
    public void updateGPSInfo(String type, Division division) {
        // Does nothing when the cached and new divisions match on latitude and longitude, each
        // compared after DoubleUtil.c with argument 2, and on an equal non-empty locationId.
        // Otherwise it stores the new division in the app info and the store, reports the
        // coordinates, and reports a city change when the locationId differs from the last saved
        // one. Exceptions are only printed.
        try {
            IFishApplicationInfo appInfo =
                    XModuleCenter.moduleForProtocol(PApplicationUtil.class).getFishApplicationInfo();
            Division cacheDivision = appInfo.getCacheDivision(false);

            // 有经纬度并且位置与上次相同，不再上传
            if (cacheDivision != null && division != null
                    && cacheDivision.lat != null
                    && division.lat != null
                    && DoubleUtil.c(cacheDivision.lat, 2) == DoubleUtil.c(division.lat, 2)
                    && cacheDivision.lon != null
                    && division.lon != null
                    && DoubleUtil.c(cacheDivision.lon, 2) == DoubleUtil.c(division.lon, 2)
                    && !TextUtils.isEmpty(cacheDivision.locationId)
                    && !TextUtils.isEmpty(division.locationId)
                    && cacheDivision.locationId.equals(division.locationId)) {
                return;
            } else {
                if (division != null) {
                    appInfo.setDivision(division);
                    getFishKV(XModuleCenter.getApplication()).putObject(LOCATE_GPS_KEY, division);
                    XModuleCenter.moduleForProtocol(PTBS.class).updateGpsInfo(type, division.lon, division.lat);
                }
            }

            String pre_city = mFishKV.getString("city", "");
            String pre_locationId = mFishKV.getString("locationId", "");
            Log.e("updateGPSInfo", division.toString());
            // An empty stored locationId, as before the first save, always counts as a change.
            if (TextUtils.isEmpty(pre_locationId) || !pre_locationId.equals(division.locationId)) {
                updateLocationInfo(pre_city, pre_locationId, division.city, division.locationId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean useNewLbsStrategy() {
        return LocationSwitch.instance().useNewLbsStrategy();
    }


    @Override
    public void userForbidUserLocation(Activity activity) {
        // Two separate edits save the forbid flag and the time it was set; checkForbidUserLocation
        // reads only the flag.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("isForbidLocationByUser", true).apply();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("isForbidLocationByUserStamp", System.currentTimeMillis()).apply();
    }

    public void refreshDivisionCache() {
        // Downloads the whole division tree only when shouldClearCache finds the saved snapshot
        // missing or expired. Because that flag is then true, the walk also overwrites entries
        // that already exist.
        CacheDivisionObject result = getFishKV(XModuleCenter.getApplication()).getObject(DVISION_CACHE, CacheDivisionObject.class, null);

        final boolean shouldRefreshLbsCache = shouldClearCache(result);
        if (!shouldRefreshLbsCache) {
            return;
        }

        Log.d("jinyi.cyp57", "shouldRefreshLbsCache=" + shouldRefreshLbsCache);

        ApiDivisionCacheRequest request = new ApiDivisionCacheRequest();
        XModuleCenter.moduleForProtocol(PApiContext.class).send(request, new IApiCallback<ApiDivisionCacheResponse>() {
            @Override
            public void onSuccess(ApiDivisionCacheResponse response) {
                // Only a root with at least one child is cached; otherwise the map is left as it
                // is, but the clear time is still updated.
                if (response != null && response.getData() != null && response.getData().result != null && response.getData().result.ch != null && response.getData().result.ch.size() > 0) {
                    Log.d("jinyi.cyp57", "getAllDivisionAutoThread success");
                    SubDivisionVO rootDivision = response.getData().result;
                    // convertChildren caches the root's own children, and the recursive walk then
                    // caches each deeper level. Saving afterwards stores the final map with a
                    // fresh timestamp.
                    cacheChildrenRecursive(convertChildren(rootDivision), shouldRefreshLbsCache);
                    persistDivisionCache();
                    TLog.logd(null, PLbsImpl.class.getSimpleName(), "getAllDivisionAutoThread suc : " + getDivisionCache());
                }
                // The clear stamp is written to memory and the store whether or not data arrived,
                // and the location report follows.
                lastClearTime = System.currentTimeMillis();
                getFishKV(XModuleCenter.getApplication()).putLong("last_clear_division_cache_stamp", lastClearTime);
                tbsRequestLocationResult();

            }

            @Override
            public void onFail(int errorCode, String msg) {
                Log.d("jinyi.cyp57", "getAllDivisionAutoThread fail");
                TLog.logd(null, PLbsImpl.class.getSimpleName(), "getAllDivisionAutoThread fail");
                // On failure, the clear time is updated in memory only, not in the store.
                lastClearTime = System.currentTimeMillis();
                tbsRequestLocationResult();
            }

        });
    }

    /**
     * Keeps lbsBinder in step with the service connection; refreshLbs checks it to decide whether
     * it can reach the service.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            lbsBinder = null;
            TLog.loge("fishlbs", "lbs onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to LbsBinder works only for a local binder returned by FishLbsService in the
            // same process.
            lbsBinder = (LbsBinder) service;
            TLog.loge("fishlbs", "lbs onServiceConnected");
        }
    };

}
