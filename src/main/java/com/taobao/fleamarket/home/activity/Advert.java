/*
 * Runs the app's splash advertisement. It asks the splash ad controller for a list of ads, keeps
 * the first one, checks its local asset file, and then shows it through a window or a bound
 * shower, or hands the whole list to a separate activity. All state lives in static fields shared
 * across calls, so the ad, decoded bitmap and video path set by the asset checks are what the view
 * builders read later. A typical path is loadAdIfNeeded, fetchAdInfo, handleAdList,
 * createAdRender, an asset check, then showAdvert, after which the shower calls createAdView.
 */
package com.taobao.fleamarket.home.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.alimm.xadsdk.base.utils.LogUtils;
import com.alimm.xadsdk.business.common.model.AdInfo;
import com.alimm.xadsdk.business.splashad.SplashAdController;
import com.idlefish.blink.ExecInit;
import com.taobao.fleamarket.business.ad.monitor.AdEventType;
import com.taobao.fleamarket.business.ad.monitor.AdMonitor;
import com.taobao.fleamarket.home.util.AdvertUtil;
import com.taobao.fleamarket.home.view.SplashScreenView;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.xframework.util.DensityUtil;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Advert {
    public static final String TAG = "Advert2";

    /**
     * The ad chosen for display, taken from the first element of a list. The asset checks reset it
     * to null when the asset is unusable, which makes showAdvert track checkAssetFail and stop.
     */
    private static AdInfo adInfo = null;

    /**
     * Local file path copied from the asset URL by checkVideoAsset and read by createVideoView.
     */
    private static String videoPath;

    private static SplashAdController adController;

    /**
     * When true, onSuccess stores the received list in adInfoList without handling it, so a later
     * fetchAdInfo call consumes it.
     */
    private static AtomicBoolean asyncLoading;

    private static AdvertShower shower;

    /**
     * A received list not yet handled; fetchAdInfo clears it before passing it on, so a cached
     * list is processed once.
     */
    private static List<AdInfo> adInfoList;

    private static Bitmap splashBitmap = null;
    /**
     * Null until the first show; Boolean.TRUE.equals treats null and false the same, so both mean
     * not shown yet.
     */
    private static Boolean adShown = null;

    public static Boolean adDisabled = false;

    private static File imageFile = null;

    /**
     * True while a controller request is outstanding, so repeated fetchAdInfo calls issue only one
     * getAdAsync; success, failure and a thrown exception all clear it.
     */
    private static boolean loadRequested = false;

    static {
        // Built once with the application context, so it exists before any activity does.
        adController = new SplashAdController(XModuleCenter.getApplication());
        asyncLoading = new AtomicBoolean(false);
    }

    /**
     * 设定开屏广告需要的宽高
     * 屏幕高宽比大于1.5时取1125x1620，否则取768x868
     */
    public static int[] getSplashSize(Context context) {
        int[] result = new int[2];
        int width = DensityUtil.getScreenWidth(context);
        int height = DensityUtil.getScreenHeight(context);
        // The comparison is strict. A 1080x2340 screen gives 2.17 and takes 1125x1620, 1536x2048
        // gives 1.33 and takes 768x868, and exactly 1.5 (1080x1620) takes the smaller size.
        if (height / (float) width > 3 / (float) 2) {
            result[0] = 1125;
            result[1] = 1620;
        } else {
            result[0] = 768;
            result[1] = 868;
        }
        return result;
    }

    public static String getSizeKey() {
        int[] size = getSplashSize(XModuleCenter.getApplication());
        // For a tall screen this yields "1125_1620".
        return size[0] + "_" + size[1];
    }

    /**
     * 设定接收到的广告列表
     */
    public static void handleAdList(List<AdInfo> list, Activity activity) {
        if (list == null || list.size() == 0) {
            return;
        }

        // Window mode keeps only the first ad and renders it here; otherwise the whole list is
        // handed to AdvertActivity.
        if (AdvertUtil.useAdvertWindow()) {
            adInfo = list.get(0);
            createAdRender(activity);
        } else {
            // 启动独立 Activity
            Intent intent = new Intent(XModuleCenter.getApplication(), AdvertActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The list is not put in the intent. It is parked in AdvertActivity's static
            // pendingAdLists map, and only its timestamp key travels as the "ad_info_list" extra.
            long id = System.currentTimeMillis();
            intent.putExtra("ad_info_list", id);
            AdvertActivity.pendingAdLists.put(id, list);
            activity.startActivity(intent);
            // Zero enter and exit animations, together with FLAG_ACTIVITY_NO_ANIMATION, switch
            // activities without a visible transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Binds the shower first and then tries to show. If no ad has been chosen yet, showAdvert only
     * tracks checkAssetFail, and the shower stays bound for createAdView.
     */
    public static void bindShower(final Activity activity, AdvertShower advertShower) {
        shower = advertShower;
        showAdvert(activity);
    }

    public static void loadAdIfNeeded(Activity activity) {
        if (Boolean.TRUE.equals(adShown)) {
            return;
        }
        if (adDisabled) {
            return;
        }
        loadAdAsync(activity);
    }

    // 按素材类型 ("img" / "video") 为已绑定的 shower 创建广告视图
    public static View createAdView(String type) {
        // Returns null when no shower is bound or when the type is neither "img" nor "video".
        if (shower != null) {
            AdMonitor.track(AdEventType.setUpShower);
            if (TextUtils.equals(type, "img")) {
                return createImageView(shower);
            }
            if (TextUtils.equals(type, "video")) {
                return createVideoView(shower);
            }
        }
        return null;
    }

    /**
     * Needs a non-null adInfo. When the identifier is null but a title exists, the text starts
     * with ", title: ".
     */
    private static String getAdInfo() {
        String desc = "";
        if (adInfo.getIdentifier() != null) {
            desc = "identifier: " + adInfo.getIdentifier();
        }
        if (adInfo.getMainTitle() != null) {
            desc = desc + ", title: " + adInfo.getMainTitle();
        }
        if (adInfo.getAssetUrl() != null) {
            desc = desc + ", assetUrl: " + adInfo.getAssetUrl();
        }
        return desc;
    }

    public static void showAdvert(Activity activity) {
        if (Boolean.TRUE.equals(adShown)) {
            return;
        }
        if (adInfo == null) {
            AdMonitor.track(AdEventType.checkAssetFail);
            return;
        }
        // 广告可以开始渲染
        adShown = true;
        // adShown is set before this branch, so even when no shower is bound and nothing appears,
        // later calls return early.
        if (AdvertUtil.useAdvertWindow()) {
            AdvertWindow.show(activity, adInfo, adInfo.getAssetType());
        } else {
            // Reading the static once means the null check and the call see the same object even
            // if clear() runs in between.
            AdvertShower showerTemp = shower;
            if (showerTemp == null) {
                return;
            }
            showerTemp.showAdvert(adInfo.getAssetType());
        }
    }

    private static void loadAdAsync(@NonNull final Activity activity) {
        if (adController == null) {
            return;
        }
        AdMonitor.track(AdEventType.asyncLoad);
        fetchAdInfo(activity);
    }


    private static void createAdRender(Activity activity) {
        // The asset checks may set adInfo to null, and then the final showAdvert only tracks
        // checkAssetFail. An unknown asset type reports error code 0 but still proceeds to show.
        AdInfo info = adInfo;
        if (info != null) {
            AdMonitor.track(AdEventType.checkAssetType, info.getAssetType());
            if (TextUtils.equals(info.getAssetType(), "img")) {
                checkImageAsset();
                Advert.log("createAdRender image.");
            } else if (TextUtils.equals(info.getAssetType(), "video")) {
                checkVideoAsset();
                Advert.log("createAdRender video.");
            } else {
                LogUtils.d(TAG, "createAdRender unknown RST.");
                reportAdError(info.getIdentifier(), 0, "");
            }
        }
        showAdvert(activity);
    }

    private static void fetchAdInfo(final Activity activity) {
        try {
            Advert.log("getAdAsync sAdInfoList=" + adInfoList);

            // A list that arrived earlier is used before any new request is made.
            if (adInfoList != null) {
                List<AdInfo> infoList = adInfoList;
                adInfoList = null;
                handleAdList(infoList, activity);
                return;
            }

            if (loadRequested) {
                return;
            }
            loadRequested = true;

            adController.getAdAsync(null, new AdvertListener() {
               @Override
               public void onSuccess(List<AdInfo> list) {
                   Advert.log("getAdAsync onSuccess list=" + list);
                   loadRequested = false;
                   adInfoList = list;
                   // The list is handled right away only when asyncLoading is false; otherwise it
                   // stays cached for the next fetchAdInfo.
                   if(adInfoList != null && !asyncLoading.get()) {
                       Advert.log("getAdAsync handleAdList");
                       handleAdList(adInfoList, activity);
                       adInfoList = null;
                   }
               }

               @Override
               public void onFailed(String s) {
                   Advert.log("getAdAsync onFailed error=" + s);
                   loadRequested = false;
               }
           });
        } catch (Throwable e) {
            // Clearing the flag lets a later call retry after getAdAsync throws.
            loadRequested = false;
            AdMonitor.track(AdEventType.asyncLoadException, "message =" + e.getMessage());
        }
    }

    @NonNull
    protected static View createImageView(AdvertShower advertShower) {
        // The bitmap and file are read once so that rendering uses one consistent pair.
        final Bitmap bitmap = splashBitmap;
        final File imageFile_ = imageFile;
        SplashScreenView view = new SplashScreenView(advertShower.getActivity(), new SplashScreenView.OnClickListener() {
            public void onClick(Context context) {
                AdInfo info = adInfo;
                if (info == null) {
                    return;
                }
                if (adController != null) {
                    adController.onAdClick(info);
                }
            }
        });
        try {
            AdInfo info = adInfo;
            // The display time defaults to 3 unless the ad gives a positive duration: a duration
            // of 5 gives 5, and 0 gives 3.
            int time = 3;
            if (info != null && info.getDuration() > 0) {
                time = info.getDuration();
            }
            if (bitmap != null) {
                view.setImgAdvert(bitmap, time);
            } else {
                // When no bitmap was decoded earlier, the file is decoded again here. Any failure
                // is swallowed, so the view is returned without an image.
                try {
                    view.setImgAdvert(BitmapFactory.decodeFile(imageFile_.getAbsolutePath()), time);
                } catch (final Throwable t) {
                }
            }
        } catch (final Throwable t) {
            // 渲染失败时不上报展示
            return view;
        }
        // The show event is sent to PTBS with the identifier and asset URL only after rendering
        // did not throw; a failure to report is ignored.
        try {
            AdInfo info = adInfo;
            if(info != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("identifier", info.getIdentifier());
                map.put("assetUrl", info.getAssetUrl());
                XModuleCenter.moduleForProtocol(PTBS.class).deprecatedCtrlClicked(advertShower.getActivity(), "showAdvert", map);
            }
        } catch (Throwable e) {
        }
        return view;
    }

    private static View createVideoView(AdvertShower advertShower) {
        SplashScreenView view = new SplashScreenView(advertShower.getActivity(), new SplashScreenView.OnClickListener() {
            public void onClick(Context context) {
                AdInfo info = adInfo;
                if (info == null) {
                    return;
                }
                if (adController != null) {
                    adController.onAdClick(info);
                }
            }
        });
        try {
            // Same rule as the image view: the ad's positive duration, otherwise 3.
            int time = getTime();
            if (videoPath != null) {
                String path = videoPath;
                if (path.startsWith("/android.resource")) {
                    path = path.substring(1);
                }
                view.setVideoAdvert(path, time, adInfo);
            } else {
                try {
                    view.setImgAdvert(BitmapFactory.decodeFile(videoPath), time);
                } catch (final Throwable t) {
                }
            }
        } catch (final Throwable t) {
            // 渲染失败时不上报展示
            return view;
        }
        try {
            if (adInfo != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("identifier", adInfo.getIdentifier());
                map.put("assetUrl", adInfo.getAssetUrl());
                XModuleCenter.moduleForProtocol(PTBS.class).deprecatedCtrlClicked(advertShower.getActivity(), "showAdvert", map);
            }
        } catch (Throwable e) {
        }
        return view;
    }

    public static <T> T findView(View root, int id, Class<T> cls) {
        // A null result passes through cls.cast as null; a view of another type makes cast throw
        // ClassCastException.
        View v = root.findViewById(id);
        return cls.cast(v);
    }

    /**
     * 储存结果并开始渲染
     */
    public static void onAdListLoaded(@NonNull List<AdInfo> list, Activity activity) {
        // An empty list is only tracked and leaves adInfo and the display untouched.
        AdMonitor.track(AdEventType.asyncLoadSuccess, "count = " + list.size());
        if (list.size() > 0) {
            adInfo = list.get(0);
            createAdRender(activity);
        }
    }

    public static void reportAdError(@NonNull String identifier, int errorCode, String msg) {
        if (adController != null) {
            try {
                // Failures from the controller are swallowed, and the stack trace is printed only
                // when PEnv reports a debug build.
                adController.onAdError(identifier, errorCode, msg);
            } catch (Throwable e) {
                PEnv env = XModuleCenter.moduleForProtocol(PEnv.class);
                if (env.getDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void clear() {
        if (shower != null) {
            shower = null;
        }
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * An empty asset URL or a missing file reports error code 4 and drops the ad. videoPath is
     * assigned before the existence check, so it keeps the path even when the file is missing.
     */
    private static void checkVideoAsset() {
        try {
            if (adInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(adInfo.getAssetUrl())) {
                if (adController != null && adInfo != null) {
                    reportAdError(adInfo.getIdentifier(), 4, "");
                }
                adInfo = null;
                return;
            }
            videoPath = adInfo.getAssetUrl();
            File file = new File(videoPath);
            if(!file.exists()) {
                if (adController != null) {
                    reportAdError(adInfo.getIdentifier(), 4, "");
                }
                adInfo = null;
            }
        } catch (final Throwable t) {
            error("check advert video exception:\n" + android.util.Log.getStackTraceString(t));
        }
    }

    /**
     * An empty URL reports code 2 and drops the ad. A missing file drops it without a report. A
     * failed decode reports code 3 but keeps the ad, so createImageView falls back to decoding the
     * file itself.
     */
    private static void checkImageAsset() {
        try {
            if (adInfo == null) {
                return;
            }
            if (TextUtils.isEmpty(adInfo.getAssetUrl())) {
                if (adInfo != null) {
                    reportAdError(adInfo.getIdentifier(), 2, "");
                }
                adInfo = null;
                return;
            }

            imageFile = new File(adInfo.getAssetUrl());
            if (!imageFile.exists()) {
                adInfo = null;
                return;
            }
            splashBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            if (splashBitmap == null || splashBitmap.isRecycled()) {
                if (adInfo != null) {
                    reportAdError(adInfo.getIdentifier(), 3, "");
                }
            }
        } catch (final Throwable t) {
            error("check advert img exception:\n" + android.util.Log.getStackTraceString(t));
        }
    }
    /**
     * The fallback of 3 is used when there is no ad or its duration is zero or negative.
     */
    private static int getTime() {
        int runtime = 3;
        if (adInfo != null && adInfo.getDuration() > 0) {
            runtime = adInfo.getDuration();
        }
        return runtime;
    }

    public static void reportMemory(String event) {
        try {
            final Context context = XModuleCenter.getApplication();
            ActivityManager manager = (ActivityManager)context.getSystemService(Activity.ACTIVITY_SERVICE);
            // getMemoryClass gives the per-app heap limit in megabytes; the Runtime figures below
            // are converted from bytes to the same unit.
            int memoryClass = manager.getMemoryClass();
            System.out.println("memory: " + memoryClass);

            // Dividing by 1024*1024 turns bytes into MiB, so 268435456 bytes becomes 256.0.
            float max = (float)Runtime.getRuntime().maxMemory()*1.0f/(1024*1024);
            float total = (float)Runtime.getRuntime().totalMemory()*1.0f/(1024*1024);
            float free = (float)Runtime.getRuntime().freeMemory()*1.0f/(1024*1024);
            Map<String,String> map = new HashMap();
            map.put("max_mem_1", String.valueOf(memoryClass));
            map.put("max_mem_2", String.valueOf(max));
            map.put("totalMemory", String.valueOf(total));
            map.put("freeMemory", String.valueOf(free));
            // The event name is "splash_mem_" followed by the caller's label, sent as a custom
            // PTBS event.
            XModuleCenter.moduleForProtocol(PTBS.class).commitEvent(PTBS.EVENT_ID_CUSTOM, "splash_mem_" + event, "", "", map);
        } catch (Throwable e) {

        }
    }

    public static void commitAdvertEvent(String event, Map<String, String> map) {
        // Unlike reportMemory, errors from PTBS are not caught here.
        XModuleCenter.moduleForProtocol(PTBS.class).commitEvent(PTBS.EVENT_ID_CUSTOM, "splash_advert_" + event, "", "", map);
    }

    @ExecInit(
        initDepends = {
            "com.taobao.idlefish.protocol.login.PLogin",
            "com.taobao.idlefish.protocol.tbs.PTBS",
            "com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
            "com.taobao.fleamarket.business.ad.AdvertiseSplash.init"},
        phase = "common",
        prefer = 70
    )
    public static void checkAdvertData(Application app) {
        Log.d(Advert.TAG, "begin in checkAdvertData");
        adController.getAdAsync(null, new AdvertListener() {
            public void onSuccess(List<AdInfo> list) {
                Advert.log("getAdAsync onSuccess list=" + list);
            }
            public void onFailed(String error) {
                Advert.log("getAdAsync onFailed error=" + error);
            }
        });
    }

}
