/*
 * Startup hooks, each a static ExecInit method that the init framework schedules by phase,
 * process, thread and initDepends; most simply start one SDK. initTBBifrost runs three timed
 * steps, and initDinamicX inside it is guarded by the bifrostInitialized flag. initZCache and
 * initZCacheIdle split ZCache setup between two phases according to a PIFSpeed switch and the
 * current process. autoLogin2 starts auto login, and logLoginState records the outcome.
 */
package com.taobao.idlefish.init;

import android.app.Application;
import android.taobao.windvane.config.EnvEnum;
import android.util.Log;

import com.alibaba.wireless.aliprivacyext.AliPrivacy;
import com.alipay.mobile.verifyidentity.engine.MicroModuleContext;
import com.idlefish.blink.ExecInit;
import com.ta.utdid2.device.UTDevice;
import com.taobao.android.dinamic.DRegisterCenter;
import com.taobao.android.dinamicx.AliDinamicX;
import com.taobao.android.dinamicx.DXGlobalInitConfig;
import com.taobao.android.dinamicx.PerformMonitor;
import com.taobao.android.dinamicx.component.TIconFontViewConstructor;
import com.taobao.android.dinamicx.component.TImageViewConstructor;
import com.taobao.android.dinamicx.model.DXLongSparseArray;
import com.taobao.android.dinamicx.parser.DXLocalImageParser;
import com.taobao.android.dinamicx.parser.DXMtopTimeStampDataParser;
import com.taobao.android.dinamicx.parser.LocalImageParser;
import com.taobao.android.dinamicx.widget.IconFontWidgetNode;
import com.taobao.android.utils.Debuggable;
import com.taobao.fleamarket.message.view.chatwindow.FaceModel;
import com.taobao.idlefish.dx.base.manager.DxManager;
import com.taobao.idlefish.media.upload.UploadProxyService;
import com.taobao.idlefish.protocol.apibean.ApiEnv;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.fishkv.PKV;
import com.taobao.idlefish.protocol.login.PLogin;
import com.taobao.idlefish.protocol.login.POperationCallback;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.storage.datacenter.PDataCenter;
import com.taobao.idlefish.ui.remoteres.image.RemoteImgManager;
import com.taobao.idlefish.ui.remoteres.res.RemoteResManager;
import com.taobao.idlefish.xframework.util.WifiUtils;
import com.taobao.idlefish.xmc.PerformanceWarning;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.zcache.ZCacheParams;
import com.taobao.zcache.ZCacheSDK;

import java.util.Map;

import mtopsdk.xstate.util.PhoneInfo;

public class OtherInits {

    @ExecInit(initDepends = {"com.taobao.idlefish.storage.datacenter.PDataCenter"} , phase = "common", prefer = 2)
    public static void initUserDb(Application application) {
        XModuleCenter.moduleForProtocol(PDataCenter.class).setUserDb();
    }

    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.env.PEnv"}, phase = "interactive")
    public static void initRemoteRes(Application application) {
        RemoteImgManager.getInstance().init(application.getApplicationContext());
        RemoteResManager.getInstance().registerActivityLifecycle();
    }

    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.env.PEnv"}, phase = "interactive")
    public static void attachMicroModuleContext(Application application) {
        MicroModuleContext.getInstance().attachContext(application);
    }

    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.env.PEnv"}, phase = "idle")
    public static void initFaceModel(Application application) {
        FaceModel.getInstance().init();
    }

    @ExecInit(initDepends ={"com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.env.PEnv"}, phase = "idle")
    public static void initWantu(Application application) {
        UploadProxyService.instance().initWantuService();
    }

    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.env.PEnv"}, phase = "idle")
    public static void initWifiUtils(Application application) {
        WifiUtils.getInstance().init(application);
    }

    @ExecInit(initDepends = {
            "com.taobao.idlefish.web.WindVaneInitConfig.initInteractive",
            "com.taobao.idlefish.web.WindVaneInitConfig.initIdle",
            "com.taobao.idlefish.card.weexcard.WeexInitConfig.initWeex",
            "com.taobao.idlefish.card.weexcard.WeexInitConfig.initWeexIdle",
            "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs"}, phase = "idle")
    public static void initAliPrivacy(Application application) {
        AliPrivacy.init(application);
    }

    /**
     * Runs three steps in order, timing each one. In debug, a failing step is rethrown and aborts
     * startup. In release it is swallowed, and the next step still runs.
     */
    @ExecInit(phase = "interactive")
    public static void initTBBifrost(Application application) {
        long begin = System.currentTimeMillis();
        try {
            // Runs before initDinamicX, which later passes Debuggable.isDebug() to AliDinamicX.
            Debuggable.init(application);
        } catch (Throwable t) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw new RuntimeException(t);
            }
        }
        long end = System.currentTimeMillis();
        // The cost is a millisecond difference of wall-clock times: begin 1000 and end 1012 log
        // "step1 cost=12".
        Log.e("initTBBifrost","perfuserxxx+initTBBifrost==>step1 cost=" + (end-begin));

        begin = System.currentTimeMillis();
        try {
            initDinamicX(application);
        } catch (Throwable t) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw new RuntimeException(t);
            }
        }
        end = System.currentTimeMillis();
        Log.e("initTBBifrost","perfuserxxx+initTBBifrost==>step2 cost=" + (end-begin));

        begin = System.currentTimeMillis();
        try {
            DxManager.init(application);
        } catch (Throwable t) {
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                throw new RuntimeException(t);
            }
        }
        end = System.currentTimeMillis();
        Log.e("initTBBifrost","perfuserxxx+initTBBifrost==>step3 cost=" + (end-begin));
    }

    /**
     * Becomes true only after every DinamicX step returns. If a step throws, it stays false, and a
     * later call starts over from the beginning.
     */
    private static boolean bifrostInitialized = false;

    private static void initDinamicX(Application application)
    {
        long begin = System.currentTimeMillis();
        // On a repeat call it returns before any step logs its cost.
        if (bifrostInitialized) {
            return;
        }

        DXGlobalInitConfig.Builder builder = new DXGlobalInitConfig.Builder();
        // Registers IconFontWidgetNode.Builder under a fixed long key and hands the array to the
        // builder; the initial capacity of 5 leaves room for more entries.
        DXLongSparseArray nodeBuilders = new DXLongSparseArray(5);
        nodeBuilders.put(-4224482009255257824L, new IconFontWidgetNode.Builder());
        builder.c(nodeBuilders);
        long end = System.currentTimeMillis();
        Log.e("initTBBifrost","perfuserxxx+initTBBifrost==>step2-1 cost=" + (end-begin));

        begin = System.currentTimeMillis();
        // Two data parsers go under their own fixed long keys in a separate array.
        DXLongSparseArray dataParsers = new DXLongSparseArray(5);
        dataParsers.put(-4910321926597179039L, new DXMtopTimeStampDataParser());
        dataParsers.put(-3536948596548552968L, new DXLocalImageParser());
        builder.b(dataParsers);
        end = System.currentTimeMillis();
        Log.e("initTBBifrost","perfuserxxx+initTBBifrost==>step2-2 cost=" + (end-begin));

        begin = System.currentTimeMillis();
        // Receives the builder with both arrays attached, which is why those arrays are filled
        // first.
        AliDinamicX.a(application, builder, Debuggable.isDebug());
        end = System.currentTimeMillis();
        Log.e("initTBBifrost","perfuserxxx+initTBBifrost==>step2-3 cost=" + (end-begin));
        begin = System.currentTimeMillis();
        // Registers the view constructors, parser and monitor on DRegisterCenter only after the
        // AliDinamicX call has returned.
        registerDinamicViews();
        end = System.currentTimeMillis();
        Log.e("initTBBifrost","perfuserxxx+initTBBifrost==>step2-4 cost=" + (end-begin));

        bifrostInitialized = true;
    }

    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity", "com.taobao.idlefish.protocol.net.PApiContext"}, phase = "interactive", process = {"main", "triver"})
    public static void initZCache(Application application) {
        // In the main process with the switch on, setup is left to initZCacheIdle. In the triver
        // process the switch is ignored and ZCache starts here.
        if(XModuleCenter.moduleForProtocol(PIFSpeed.class).initZCacheIdleInMainProc() && XModuleCenter.isMainProcess()){
            return ;
        }

        try {
            ZCacheParams params = buildZCacheParams(application);
            ZCacheSDK.a(params);
        } catch (Throwable t) {
            // Failures are rethrown only in debug. In release, ZCache simply stays uninitialized.
            if (XModuleCenter.isDebug()) {
                throw new RuntimeException(t);
            }
        }
    }
    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv", "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity", "com.taobao.idlefish.protocol.net.PApiContext"}, phase = "idle")
    public static void initZCacheIdle(Application application) {
        // Exact complement of the check in initZCache. As long as the switch reads the
        // same in both phases, ZCache is initialized by only one of the two methods in a process.
        if(!XModuleCenter.moduleForProtocol(PIFSpeed.class).initZCacheIdleInMainProc() || !XModuleCenter.isMainProcess()){
            return ;
        }

        try {
            ZCacheParams params = buildZCacheParams(application);
            ZCacheSDK.a(params);
        } catch (Throwable t) {
            if (XModuleCenter.isDebug()) {
                throw new RuntimeException(t);
            }
        }
    }

    /**
     * Maps the API environment to a ZCache environment key: Daily to DAILY, PreRelease to PRE, and
     * anything else, including null, to ONLINE. App key and version also come from PEnv.
     */
    private static ZCacheParams buildZCacheParams(Application application) {
        ZCacheParams params = new ZCacheParams();
        ApiEnv env = XModuleCenter.moduleForProtocol(PEnv.class).getTypeBasedEnv(ApiEnv.class);
        if (env == ApiEnv.Daily) {
            params.SU = EnvEnum.DAILY.getKey();
        } else if (env == ApiEnv.PreRelease) {
            params.SU = EnvEnum.PRE.getKey();
        } else {
            params.SU = EnvEnum.ONLINE.getKey();
        }
        params.appKey = XModuleCenter.moduleForProtocol(PEnv.class).getAppKey();
        params.appVersion = XModuleCenter.moduleForProtocol(PEnv.class).getVersion();
        params.context = application;
        return params;
    }

    /**
     * The inner try keeps partial output: if, say, getLoginInfo() returns null, the message reads
     * "autoLogin/success traceException=..." with the stack trace. The outer try makes logging
     * failures silent, so no callback ever throws from here.
     */
    private static void logLoginState(Application application, String reason) {
        try {
            StringBuilder sb = new StringBuilder(reason);
            try {
                PLogin login = XModuleCenter.moduleForProtocol(PLogin.class);
                sb.append(" userId=").append(login.getLoginInfo().getUserId());
                sb.append(" nick=").append(login.getLoginInfo().getNick());
                sb.append(" utdid=").append(UTDevice.getUtdid(application));
                sb.append(" mac=").append(PhoneInfo.getLocalMacAddress(application));
                sb.append(" imei=").append(PhoneInfo.getImei(application));
                sb.append(" serial=").append(PhoneInfo.getSerialNum());
                sb.append(" androidId=").append(PhoneInfo.getAndroidId(application));
                // Falls back to "none" when the global store has no lastLoginState key.
                sb.append(" lastState=").append(XModuleCenter.moduleForProtocol(PKV.class).getGlobalKV().getString("lastLoginState", "none"));
            } catch (Throwable t) {
                sb.append(" traceException=").append(Log.getStackTraceString(t));
            }
            String msg = sb.toString();
            // The same message goes both to the local debug log and to PTBS under the tag
            // "autoLogin".
            com.taobao.idlefish.xframework.util.Log.d("autoLogin", msg);
            XModuleCenter.moduleForProtocol(PTBS.class).log("autoLogin", msg);
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * register dinamicx views
     */
    public static void registerDinamicViews() {
        // Only Exception is caught here. An Error propagates, and when called from initDinamicX it
        // reaches initTBBifrost's Throwable handler, leaving bifrostInitialized false.
        try {
            DRegisterCenter.shareCenter().registerViewConstructor("TImageView", new TImageViewConstructor());

            DRegisterCenter.shareCenter().registerViewConstructor("XIconFontView", new TIconFontViewConstructor());

            //register data parser for DRegisterCenter
            DRegisterCenter.shareCenter().registerDataParser("localImage", new LocalImageParser());

            DRegisterCenter.shareCenter().registerMonitor(new PerformMonitor());

        } catch (Exception e) {
            Log.e("DinamicException", "TBDinamicX registerView failed", e);
        }
    }
    /**
     * Runs on a background thread in the idle phase, passing null for both arguments.
     */
    @ExecInit(phase = "idle", thread = "bg")
    public static void prepare(Application application) {

        PerformanceWarning.warn(null, null);
    }

    /**
     * Does nothing if the login module or its operation is null. Otherwise the outcome is logged
     * asynchronously: a failure with code 10 and message "timeout" logs
     * "autoLogin/error:10/timeout".
     */
    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.login.PLogin", "com.taobao.idlefish.protocol.tbs.PTBS", "com.taobao.idlefish.protocol.env.PEnv"}, phase = "interactive")
    public static void autoLogin2(Application application) {
        PLogin login = XModuleCenter.moduleForProtocol(PLogin.class);
        if (login != null) {
            if (login.getLoginOperation() != null) {
                login.getLoginOperation().autoLogin(new POperationCallback.SimpleOperationCallback() {
                    @Override
                    public void onSuccess(Map data) {
                        logLoginState(application, "autoLogin/success");
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        logLoginState(application, "autoLogin/error:" + errorCode + "/" + errorMsg);
                    }
                });
            }
        }
    }

}
