/*
 * Sets up the WindVane web container and its UC core once per process, for the init framework that
 * calls the two annotated entry points. Both entry points read the same speed-up switch and
 * process check, so in the main process only one of them calls initWebView: the interactive hook
 * when the switch is off, the idle hook when it is on. initWebView runs a fixed sequence of SDK
 * steps and logs the elapsed time of each. When the UC core is already available it notifies the
 * core at once; otherwise a core-event callback does so on a later success event. The static
 * initialized flag is shared with that callback and is only ever set from the UI thread.
 */
package com.taobao.idlefish.web;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.config.EnvEnum;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.debug.WVDebug;
import android.taobao.windvane.extra.config.TBConfigManager;
import android.taobao.windvane.extra.core.WVCore;
import android.taobao.windvane.extra.jsbridge.TBJsApiManager;
import android.taobao.windvane.extra.jsbridge.TBUploadService;
import android.taobao.windvane.extra.jsbridge.WVACCS;
import android.taobao.windvane.extra.uc.WVCoreSettings;
import android.taobao.windvane.file.WVFileUtils;
import android.taobao.windvane.jsbridge.WVJsBridge;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.jsbridge.api.WVAPI;
import android.taobao.windvane.jsbridge.api.WVCamera;
import android.taobao.windvane.monitor.WVMonitor;
import android.taobao.windvane.packageapp.WVPackageAppConfig;
import android.taobao.windvane.packageapp.WVPackageAppManager;
import android.taobao.windvane.packageapp.WVPackageAppService;
import android.taobao.windvane.urlintercept.WVURLInterceptService;
import android.taobao.windvane.urlintercept.WVURLIntercepterDefault;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.community.jsbridge.IFOpenPostDetail4JSBridge;
import com.taobao.idlefish.community.jsbridge.IFPhotoBrowserJSBridge;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.net.PClientInfo;
import com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.web.plugin.BasePlugin;
import com.taobao.idlefish.web.plugin.DeviceInfoPlugin;
import com.taobao.idlefish.web.plugin.FishCommentPlugin;
import com.taobao.idlefish.web.plugin.IdleFishWeexDialogApi;
import com.taobao.idlefish.web.plugin.OmegaCEPBridgePlugin;
import com.taobao.idlefish.web.plugin.SecurityGuardBridge;
import com.taobao.idlefish.web.plugin.TBWeakNetStatusPlugin;
import com.taobao.idlefish.web.plugin.WVFishLyricalPlugin;
import com.taobao.idlefish.web.plugin.WVGuoGuoApiPlugin;
import com.taobao.idlefish.web.plugin.WVH5AudioPlayerPlugin;
import com.taobao.idlefish.web.plugin.WVIdleFishApiPlugin;
import com.taobao.idlefish.web.plugin.WVIdleFishDetailPlugin;
import com.taobao.idlefish.web.plugin.WVNativePlugin;
import com.taobao.idlefish.web.plugin.WVPayPasswrdValidatePlugin;
import com.taobao.idlefish.web.plugin.WVRecycleProApiPlugin;
import com.taobao.idlefish.web.plugin.WVScanCodePlugin;
import com.taobao.idlefish.web.plugin.WVSwipImagepreviewPlugin;
import com.taobao.idlefish.web.plugin.WVUIImagepreviewPlugin;
import com.taobao.idlefish.web.plugin.WebAppInterface;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xframework.util.RunTimeUtil;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.mtop.MtopWVPluginRegister;
import com.uc.webview.export.extension.UCCore;
import com.ut.device.UTDevice;
import com.ut.mini.core.WVUserTrack;

import java.util.HashMap;
import java.util.List;

public class WindVaneInitConfig {
    /**
     * Written only by the Runnable that initOnUiThread posts, so it stays false until the UI
     * thread runs that task; the core-event callback in initWebView reads it to pick its branch.
     */
    public static boolean initialized = false;

    /**
     * Posts the write instead of doing it inline, so the flag changes only when the UI thread gets
     * to the task, which may be after the caller has moved on.
     */
    private static void initOnUiThread() {
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUI(new Runnable() {
            @Override
            public void run() {
                initialized = true;
            }
        });
    }

    /**
     * Runs in the interactive phase, in the main and triver processes, after the listed modules
     * and inits are done, because initWebView reads PEnv, PExecutor and PClientInfo at once.
     */
    @ExecInit(initDepends = {
            "com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.protocol.xexecutor.PExecutor",
            "com.taobao.idlefish.protocol.net.PClientInfo",
            "com.taobao.idlefish.init.OtherInits.initZCache",
            "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity"
    }, phase = "interactive", process = {"main", "triver"})
    public static void initInteractive(Application context) {
        // With the switch on, the main process leaves the work to initIdle; a triver process still
        // initializes here. With the switch off, every process listed in the annotation
        // initializes here.
        if(XModuleCenter.moduleForProtocol(PIFSpeed.class).initWindvaneIdleInMainProc()) {    // 开关打开时主进程在idle阶段初始化
            if(XModuleCenter.isMainProcess()) {
                return;
            }
        }
        initWebView(context);
    }

    /**
     * Idle-phase entry with no process list and prefer 98; unlike initInteractive it does not wait
     * for initZCache.
     */
    @ExecInit(initDepends = {
            "com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.protocol.xexecutor.PExecutor",
            "com.taobao.idlefish.protocol.net.PClientInfo",
            "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity"
    }, phase = "idle", prefer = 98)
    public static void initIdle(Application context) {
        // Does work only when the switch is on and this is the main process, which is exactly the
        // case initInteractive skips; in any other case it does nothing.
        if(XModuleCenter.moduleForProtocol(PIFSpeed.class).initWindvaneIdleInMainProc()) {    // 开关打开时主进程在idle阶段初始化
            if(XModuleCenter.isMainProcess()) {
                initWebView(context);
                return;
            }
        }
    }

    /**
     * Steps run in a fixed order, and start3 is reset after each step so every "stepN cost" log
     * shows only that step's time. Any Throwable ends the remaining steps, is reported through
     * RunTimeUtil.reportCrash and is then swallowed, so app startup goes on without a full web
     * setup.
     */
    private static void initWebView(Application context) {
        // Used only to tag the timing logs; it is null when no running process entry matches this
        // pid.
        String processName = getProcessName(context);
        long start = System.currentTimeMillis();
        try {
            Log.e("WVUCWebView", "initWebView start");

            // The authority is the package name plus ".file_provider", so a package "a.b" gives
            // "a.b.file_provider".
            WVFileUtils.setAuthority(context.getPackageName() + ".file_provider");

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step1 cost=" + (System.currentTimeMillis() - start));

            long start0 = System.currentTimeMillis();
            // debug
            boolean debug = XModuleCenter.moduleForProtocol(PEnv.class).getDebug();
            if (debug) {
                WindVaneSDK.openLog(true);
                WVDebug.init();
            }
            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>initDebug cost=" + (System.currentTimeMillis() - start0));

            long start1 = System.currentTimeMillis();
            // 注册环境
            WindVaneSDK.setEnvMode(XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(EnvEnum.class));

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step2 cost=" + (System.currentTimeMillis() - start1));

            long start2 = System.currentTimeMillis();
            // 初始化
            WVAppParams appParams = new WVAppParams();
            appParams.appTag = "FM";
            appParams.imei = XModuleCenter.moduleForProtocol(PClientInfo.class).getImei();
            appParams.imsi = XModuleCenter.moduleForProtocol(PClientInfo.class).getImsi();
            appParams.appKey = XModuleCenter.moduleForProtocol(PEnv.class).getAppKey();
            appParams.ttid = XModuleCenter.moduleForProtocol(PEnv.class).getTtid();
            appParams.appVersion = XModuleCenter.moduleForProtocol(PEnv.class).getVersion();
            appParams.ucsdkappkeySec = new String[]{XModuleCenter.moduleForProtocol(PEnv.class).getUCSDKAppKey()};

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step3 cost=" + (System.currentTimeMillis() - start2));

            long start3 = System.currentTimeMillis();
            WindVaneSDK.init(context, appParams);


            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step4 cost=" + (System.currentTimeMillis() - start3));
            start3 = System.currentTimeMillis();

            // If the UC core is supported now, the flag is posted and the core notified right
            // away. If not, nothing happens until the callback below receives a success event.
            if (WVCore.getInstance().isUCSupport()) {
                Log.e("WVUCWebView", "just init CookieManager");
                initOnUiThread();

                android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step5 cost=" + (System.currentTimeMillis() - start3));
                start3 = System.currentTimeMillis();

                initUcCore(XModuleCenter.getApplication(), debug);

                android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step6 cost=" + (System.currentTimeMillis() - start3));
                start3 = System.currentTimeMillis();

            } else {
                // Only the success event leads to work. The other listed events only log, and
                // events that match no branch are ignored.
                WVCoreSettings.getInstance().setCoreEventCallback(new WVCoreSettings.CoreEventCallback() {
                    @Override
                    public void onEvent(final WVCoreSettings.CoreEvent event, Object o) {
                        // The first success event schedules the initialized flag on the UI
                        // thread and notifies the core via initUcCore. A success event after the
                        // flag is set notifies the core again.
                        if (event.value == WVCoreSettings.CoreEvent.SWITCH_OFF_ON_INIT_SUCCESS.value) {
                            Log.e("WVUCWebView", "wvcoreevent: init success_success");
                            // Both branches call initUcCore; they differ only in whether the flag
                            // task is posted. The flag is set asynchronously, so two success
                            // events that arrive before the UI thread runs can each post it.
                            if(!initialized){
                                initOnUiThread();
                                initUcCore(XModuleCenter.getApplication(), debug);
                            }else{
                                initUcCore(XModuleCenter.getApplication(), debug);
                            }

                        } else if (event.value == WVCoreSettings.CoreEvent.INIT_EXCEPTION.value) {
                            Log.e("WVUCWebView", "wvcoreevent: system_exception");
                        } else if (event.value == WVCoreSettings.CoreEvent.SWITCH_OFF_ON_INIT_FAILED.value) {
                            Log.e("WVUCWebView", "wvcoreevent: init failed_failed");
                        } else if (event.value == WVCoreSettings.CoreEvent.INIT_TIME.value) {
                            // The last event data is logged only when present, so a missing
                            // payload produces no log line instead of a NullPointerException.
                            if (WVCoreSettings.getInstance().getLastEventData() != null) {
                                Log.e("WVUCWebView", "wvcoreevent: inittime_" + WVCoreSettings.getInstance().getLastEventData().toString());
                            }
                        } else if (WVCoreSettings.CoreEvent.SWITCH_TIME_OUT.value == event.value) {
                            if (WVCoreSettings.getInstance().getLastEventData() != null) {
                                Log.e("WVUCWebView", "wvcoreevent: switch_" + WVCoreSettings.getInstance().getLastEventData().toString());
                            }
                        } else if (WVCoreSettings.CoreEvent.INIT_SDK_VERSION_NOT_MATCH.value == event.value) {
                            Log.e("WVUCWebView", "wvcoreevent: sys_v_not_m");
                        } else if (WVCoreSettings.CoreEvent.DOWNLOAD_TIME.value == event.value) {
                            if (WVCoreSettings.getInstance().getLastEventData() != null) {
                                Log.e("WVUCWebView", "wvcoreevent: download_" + WVCoreSettings.getInstance().getLastEventData().toString());
                            }
                        }
                    }
                });
            }
            // The package-app config is registered before WVPackageAppManager.init below.
            WVPackageAppService.registerWvPackageAppConfig(new WVPackageAppConfig());

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step7 cost=" + (System.currentTimeMillis() - start3));
            start3 = System.currentTimeMillis();

            // With the remote switch on, the three-argument overload is called with false as its
            // last argument; otherwise the two-argument form is used.
            if(XModuleCenter.moduleForProtocol(PIFSpeed.class).closeZCacheInitInOriginWindvane()) {
                WVPackageAppManager.getInstance().init(context, true, false);
            } else {
                WVPackageAppManager.getInstance().init(context, true);
            }

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step8 cost=" + (System.currentTimeMillis() - start3));
            start3 = System.currentTimeMillis();

            /**
             * 初始化TBJsApi
             */
            TBJsApiManager.initJsApi();

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step9 cost=" + (System.currentTimeMillis() - start3));
            start3 = System.currentTimeMillis();


            /**
             * init TBConfig
             */
            TBConfigManager.getInstance().init(context);

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step10 cost=" + (System.currentTimeMillis() - start3));
            start3 = System.currentTimeMillis();

            // Installs WindVane's default URL interceptor for all web views created later.
            WVURLInterceptService.registerWVURLIntercepter(new WVURLIntercepterDefault());

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step11 cost=" + (System.currentTimeMillis() - start3));
            start3 = System.currentTimeMillis();

            // The bridge is initialized and WVAPI set up before registerPlugins, so plugins are
            // added to a bridge that is already in place.
            WVJsBridge.getInstance().init();

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step12 cost=" + (System.currentTimeMillis() - start3));
            start3 = System.currentTimeMillis();

            WVAPI.setup();

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step13 cost=" + (System.currentTimeMillis() - start3));
            start3 = System.currentTimeMillis();

            WVMonitor.init();

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step14 cost=" + (System.currentTimeMillis() - start3));
            start3 = System.currentTimeMillis();

            registerPlugins();

            // TBUploadService is registered as the upload handler used by the camera API.
            WVCamera.registerUploadService(TBUploadService.class);

            android.util.Log.e("initWebView", "traceuserxxx+initWebView+" + processName + "==>step15 cost=" + (System.currentTimeMillis() - start3));

            Log.e("WVUCWebView", "initWebView end");
        } catch (Throwable e) {
            // The crash is reported and also printed and logged, so the message shows up even
            // where crash reporting is off.
            RunTimeUtil.reportCrash(e);
            e.printStackTrace();
            Log.e("WVUCWebView", "initWebView exception:" + e.getMessage());
        }
    }

    /**
     * Finds this process's name by scanning the running app processes for the entry whose pid
     * equals Process.myPid(); returns the first match, or null when none matches.
     */
    private static String getProcessName(Application context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : processInfoList) {
            if (app.pid == Process.myPid()) {
                return app.processName;
            }
        }
        return null;
    }

    /**
     * Sends two events to the UC core: first a mixed map of context, id, secret and an
     * accumulation time of 300, then a string map of device and build details. It can run more
     * than once per process, since every success event in the callback calls it.
     */
    private static void initUcCore(Context context, boolean debug) {
        HashMap<String, Object> argsMap = new HashMap<>();
        argsMap.put("context", context);
        argsMap.put("appid", "YOUR_APP_ID");
        argsMap.put("app_secret", "YOUR_APP_SECRET");
        // The value is put as an Integer, so the map type is Object rather than String.
        argsMap.put("record_accumulation_time", 300);
        UCCore.notifyCoreEvent(13, argsMap);

        HashMap<String, String> devInfoMap = new HashMap<>();
        devInfoMap.put("appVer", XModuleCenter.moduleForProtocol(PEnv.class).getVersion());
        // The build type is "debug" when the env debug flag was true, else "release".
        devInfoMap.put("type", debug ? "debug" : "release");
        devInfoMap.put("ttid", XModuleCenter.moduleForProtocol(PEnv.class).getTtid());

        // The utdid is read from the same context passed in, which callers take from
        // XModuleCenter.getApplication().
        devInfoMap.put("utdid", UTDevice.getUtdid(context));
        UCCore.notifyCoreEvent(15, devInfoMap);
    }

    /**
     * Registers each plugin class under the name that page scripts use to reach it through the JS
     * bridge. WVIdleFishApiPlugin is registered twice, as "WVIdleFishApi" and as "TBSharedModule",
     * so both names reach the same class.
     */
    private static void registerPlugins() {
        WVPluginManager.registerPlugin("WVIdleFishApi", WVIdleFishApiPlugin.class);
        WVPluginManager.registerPlugin("Scancode", WVScanCodePlugin.class);
        WVPluginManager.registerPlugin("TBWVPayPasswrdValidateHandler", WVPayPasswrdValidatePlugin.class);
        WVPluginManager.registerPlugin("WVUIImagepreview", WVUIImagepreviewPlugin.class);
        WVPluginManager.registerPlugin("WVSwipImagepreviewPlugin", WVSwipImagepreviewPlugin.class);
        WVPluginManager.registerPlugin("H5AudioPlayer", WVH5AudioPlayerPlugin.class);
        WVPluginManager.registerPlugin("WVIdleFishDetailApi", WVIdleFishDetailPlugin.class);
        WVPluginManager.registerPlugin("SecurityGuard", SecurityGuardBridge.class);
        WVPluginManager.registerPlugin("TBDeviceInfo", DeviceInfoPlugin.class);
        WVPluginManager.registerPlugin("WVNative", WVNativePlugin.class);
        WVPluginManager.registerPlugin("Base", BasePlugin.class);
        WVPluginManager.registerPlugin("TBWeakNetStatus", TBWeakNetStatusPlugin.class);
        /**
         * 注册手淘usertrack
         */
        WVPluginManager.registerPlugin("WVTBUserTrack",WVUserTrack.class, true);
        WVPluginManager.registerPlugin("WVACCS", WVACCS.class);
        WVPluginManager.registerPlugin("WVGuoGuoApi", WVGuoGuoApiPlugin.class);
        WVPluginManager.registerPlugin("WebAppInterface", WebAppInterface.class);
        WVPluginManager.registerPlugin("TBSharedModule", WVIdleFishApiPlugin.class);
        WVPluginManager.registerPlugin("WVRecycleProApi", WVRecycleProApiPlugin.class);
        WVPluginManager.registerPlugin("WVFishLyrical", WVFishLyricalPlugin.class);
        WVPluginManager.registerPlugin("IFPhotoBrowserJSBridge", IFPhotoBrowserJSBridge.class);
        WVPluginManager.registerPlugin("IFOpenPostDetail4JSBridge", IFOpenPostDetail4JSBridge.class);

        WVPluginManager.registerPlugin("FishCommentJSBridge",FishCommentPlugin.class);
        //注册OmegaCEP
        WVPluginManager.registerPlugin("OmegaCEPBridge",OmegaCEPBridgePlugin.class);

        WVPluginManager.registerPlugin("IdleFishWeexDialogApi", IdleFishWeexDialogApi.class);

        // Mtop plugins are registered through their own helper before the remote-config check, so
        // they stay registered even when that check returns early.
        MtopWVPluginRegister.register();
        // When the remote flag "needForbidHookMtopWVPlugin" is true, the method stops here and
        // nothing is scheduled; the default is false.
        if (XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("needForbidHookMtopWVPlugin", false)) {
            return;
        }
        // The delay comes from remote config key "hookMtopWVPluginTime" in milliseconds, 2000 if
        // unset; the Runnable is posted to the UI thread after that delay.
        int delayTime = XModuleCenter.moduleForProtocol(PRemoteConfigs.class).getValue("hookMtopWVPluginTime", 2000);
        XModuleCenter.moduleForProtocol(PExecutor.class).runOnUIDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, delayTime);
    }
}
