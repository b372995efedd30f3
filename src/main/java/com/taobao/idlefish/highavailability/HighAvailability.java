/*
 * Starts crash reporting, remote logging, performance monitoring and Flutter metric registration
 * at process startup from one static entry point. init runs a fixed sequence of steps, times each
 * one and logs its cost tagged with the current process name. It builds a cached config once and
 * starts the adapter with the crash-reporting plugin. It then picks an APM path by SDK level,
 * removes the one-shot plugins and starts the adapter again with the same config. A failure at any
 * step skips all later steps; debug builds rethrow it, other builds print it.
 */
package com.taobao.idlefish.highavailability;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.AliHaConfig;
import com.alibaba.ha.adapter.Plugin;
import com.alibaba.motu.tbrest.SendService;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.Dimension;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.idlefish.blink.ExecInit;
import com.taobao.apm.monitor.TaobaoApm;
import com.taobao.fleamarket.home.activity.InitActivity;
import com.taobao.fleamarket.home.activity.MainActivity;
import com.taobao.idlefish.TaoBaoApplication;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.tbs.AppMonitorEvent;
import com.taobao.idlefish.startup.blink.FishBlink;
import com.taobao.idlefish.xframework.util.Log;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.monitor.adapter.OtherAppApmInitiator;
import com.taobao.monitor.impl.common.DynamicConstants;
import com.taobao.monitor.impl.processor.launcher.PageList;
import com.taobao.tlog.remote.TLogSwitchService;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HighAvailability {
    /**
     * Built on the first buildHaConfig call and then reused, so both adapter starts in init
     * receive the same object.
     */
    private static AliHaConfig haConfig;
    private static final String TAG = HighAvailability.class.getSimpleName();

    /**
     * Fills the fields only on first use: app key, channel and version are read from the PEnv
     * module, and later calls ignore their application argument and return the cached instance.
     */
    private static AliHaConfig buildHaConfig(Application application) {
        if (null == haConfig) {
            haConfig = new AliHaConfig();
            haConfig.isAliyunos = false;
            haConfig.appKey = XModuleCenter.moduleForProtocol(PEnv.class).getAppKey();
            haConfig.channel = XModuleCenter.moduleForProtocol(PEnv.class).getChannal();
            haConfig.appVersion = XModuleCenter.moduleForProtocol(PEnv.class).getVersion();
            haConfig.application = application;
            haConfig.context = application;
        }
        return haConfig;
    }

    /**
     * Matches this process's pid against the running app processes and returns null when none
     * matches; the result only feeds log text, where null prints as "null".
     */
    private static String getProcessName(Application application) {
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) application
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName;
            }
        }
        return null;
    }


    /**
     * Runs in the four listed processes during the common phase, after the PEnv, speed-up and
     * application-util modules, since buildHaConfig and the SendService call read PEnv.
     */
    @ExecInit(process = {
            "main", "channel", "recoveryModel", "triver"
    }, phase = "common", initDepends = {
            "com.taobao.idlefish.protocol.env.PEnv"
            , "com.taobao.idlefish.protocol.speedup.PIFSpeed"
            , "com.taobao.idlefish.protocol.appinfo.PApplicationUtil"
    })
    public static void init(Application application) {
        String process = getProcessName(application);
        long t1 = System.currentTimeMillis();
        // A Throwable from any step jumps straight to the catch, so the steps after it never run
        // in that process.
        try {
            // 切换motu
            AliHaAdapter.getInstance().tLogService.changeRemoteDebugOssBucket("motu-debug-log");
            // Each step's cost is measured from its own timestamp, so the logged values are per
            // step rather than cumulative.
            FishBlink.log("hatracexxx+" + process + "==>Step1 cost=" + (System.currentTimeMillis() - t1));
            long t2 = System.currentTimeMillis();
            // Sets the service id that the remote-log service uses for its remote-debug channel.
            AliHaAdapter.getInstance().tLogService.changeAccsServiceId("ha-remote-debug");
            FishBlink.log("hatracexxx+" + process + "==>Step2 cost=" + (System.currentTimeMillis() - t2));
            long t3 = System.currentTimeMillis();
            AliHaAdapter.getInstance().tLogService.changeRasPublishKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCo7KTYloZAgCHS4E530S9JlQp3bsCgkXFZOcTJR0IE6HbNeJgCJxC+HinOKzaTYanOXzX9WQjK9R8Q+OU1z7Ejm80XG/AuXYDEndbfrIQOJQ00HDjO9yOrw8LEIthQfNQfxEDPTrJ51N1o/56mrejhQt0mYP4vaEvKG0prHIz5cwIDAQAB");
            FishBlink.log("hatracexxx+" + process + "==>Step3 cost=" + (System.currentTimeMillis() - t3));
            long t4 = System.currentTimeMillis();

            // This is the first call, so the config is created here from PEnv values.
            AliHaConfig config = HighAvailability.buildHaConfig(application);
            FishBlink.log("hatracexxx+" + process + "==>Step4 cost=" + (System.currentTimeMillis() - t4));
            long t5 = System.currentTimeMillis();
            // The adapter starts with the crash-reporter plugin before any of the other setup
            // below.
            AliHaAdapter.getInstance().startWithPlugin(config, Plugin.crashreporter);
            FishBlink.log("hatracexxx+" + process + "==>Step5 cost=" + (System.currentTimeMillis() - t5));

            // 设置启动白名单,在白名单中的Activity计算为启动过程的引索
            long t6 = System.currentTimeMillis();
            String welcomePath = InitActivity.class.getName();
            String mainPath = MainActivity.class.getName();
            // Both activity class names are passed together with the current time, which serves as
            // the boot start timestamp.
            AliHaAdapter.getInstance().telescopeService.setBootPath(new String[]{welcomePath, mainPath}, System.currentTimeMillis());
            FishBlink.log("hatracexxx+" + process + "==>Step6 cost=" + (System.currentTimeMillis() - t6));
            //motu组件，做初始化
            long t7 = System.currentTimeMillis();
            SendService sendService = SendService.a();
            // The app key is passed twice, once with an "@android" suffix, e.g. key 12345 gives
            // "12345@android" and then "12345", followed by version, channel and null.
            sendService.e(application, XModuleCenter.moduleForProtocol(PEnv.class).getAppKey() + "@android", XModuleCenter.moduleForProtocol(PEnv.class).getAppKey(), XModuleCenter.moduleForProtocol(PEnv.class).getVersion(), XModuleCenter.moduleForProtocol(PEnv.class).getChannal(), null);
            FishBlink.log("hatracexxx+" + process + "==>Step7 cost=" + (System.currentTimeMillis() - t7));

            long t8 = System.currentTimeMillis();
            // SDK 19 以上初始化apm
            if (Build.VERSION.SDK_INT > 19) {
                initApm(application);
            } else {
                initOnlineMonitor(application);
            }
            FishBlink.log("hatracexxx+" + process + "==>Step8 cost=" + (System.currentTimeMillis() - t8));
            long t9 = System.currentTimeMillis();
            //启动一次性插件完成后，先删了
            AliHaAdapter.getInstance().removePugin(Plugin.crashreporter);
            AliHaAdapter.getInstance().removePugin(Plugin.ut);
            AliHaAdapter.getInstance().removePugin(Plugin.onlineMonitor);
            // Same condition as the else branch above, so the telescope plugin is removed only on
            // devices that skipped APM.
            if (Build.VERSION.SDK_INT <= 19) {
                AliHaAdapter.getInstance().removePugin(Plugin.telescope);
            }
            FishBlink.log("hatracexxx+" + process + "==>Step9 cost=" + (System.currentTimeMillis() - t9));
            // 重新初始化，或切换
            long t10 = System.currentTimeMillis();
            // buildHaConfig returns the cached object here, so this start reuses exactly the
            // values set in step 4.
            AliHaAdapter.getInstance().start(HighAvailability.buildHaConfig(application));
            FishBlink.log("hatracexxx+" + process + "==>Step10 cost=" + (System.currentTimeMillis() - t10));

            //tlog switch
            long t11 = System.currentTimeMillis();
            TLogSwitchService.init(application);
            FishBlink.log("hatracexxx+" + process + "==>Step11 cost=" + (System.currentTimeMillis() - t11));
            long t12 = System.currentTimeMillis();
            registerFlutterMonitors();
            FishBlink.log("hatracexxx+" + process + "==>Step12 cost=" + (System.currentTimeMillis() - t12));
        } catch (Throwable e) {
            // Debug builds wrap and rethrow the failure so it surfaces during startup; other
            // builds print the trace and let startup continue.
            if (XModuleCenter.isDebug()) {
                throw new RuntimeException(e);
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure here is logged and swallowed, so init still goes on to remove plugins and
     * restart the adapter.
     */
    private static void initApm(Application application) {
        try {
            // 获取配置参数
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", UTDevice.getUtdid(application));
            params.put("onlineAppKey", XModuleCenter.moduleForProtocol(PEnv.class).getAppKey());
            params.put("appVersion", XModuleCenter.moduleForProtocol(PEnv.class).getVersion());
            params.put("process", "com.taobao.idlefish");
            params.put("ttid", XModuleCenter.moduleForProtocol(PEnv.class).getTtid());
            params.put("channel",  XModuleCenter.moduleForProtocol(PEnv.class).getChannal());

            // 调用初始化方法
            new OtherAppApmInitiator().init(application, params);
            new NotificationManager7().register();
            // The flag and page entries are set only after the initiator call has returned without
            // throwing.
            DynamicConstants.DS = true;
            PageList.jg("com.taobao.fleamarket.home.activity.InitActivity");
            PageList.jg("com.taobao.fleamarket.home.activity.AdvertActivity");
            PageList.jh("com.taobao.fleamarket.home.activity.MainActivity");
        } catch (Throwable e) {
            Log.e(TAG, "APM init failed! ", e);
        }
    }

    /**
     * Casts the application to TaoBaoApplication to reach its base context; any other application
     * type throws a ClassCastException, which is caught and logged.
     */
    private static void initOnlineMonitor(Application application) {
        try {
            TaobaoApm.a(application, ((TaoBaoApplication) application).mBaseContext);
            Log.e(TAG, "OnlineMonitor init success!");
        } catch (Throwable e) {
            Log.e(TAG, "OnlineMonitor init failed! ", e);
        }
    }

    /**
     * Registers scroll, then fps, then page-time metrics; none of these has its own try, so a
     * throw here reaches init's catch after step 11 has run.
     */
    private static void registerFlutterMonitors() {
        registerFlutterScroll();
        registerFlutterFps();
        registerFlutterPageTime();
    }

    /**
     * Registers the page-time point with dimensions pageName, firstPage and pageCount, and three
     * timing measures, each bounded to the range 0 to 10000.
     */
    private static void registerFlutterPageTime() {
        DimensionSet dimensionSet = DimensionSet.create();
        MeasureSet measureSet = MeasureSet.create();
        dimensionSet.addDimension(new Dimension("pageName"));
        dimensionSet.addDimension(new Dimension("firstPage"));
        dimensionSet.addDimension(new Dimension("pageCount"));
        Measure measure = new Measure("interactionTime");
        measure.setRange(0.0D, 10000.0D);
        measureSet.addMeasure(measure);
        measure = new Measure("firstFrameTime");
        measure.setRange(0.0D, 10000.0D);
        measureSet.addMeasure(measure);
        measure = new Measure("customLoadTime");
        measure.setRange(0.0D, 10000.0D);
        measureSet.addMeasure(measure);
        // The module and point names come from the enum constant, so reporting code that uses the
        // same constant matches this registration.
        AppMonitor.register(AppMonitorEvent.FLUTTER_PAGE_TIME.module, AppMonitorEvent.FLUTTER_PAGE_TIME.point, measureSet, dimensionSet, false);
    }

    /**
     * Uses the chained addDimension form for pageName and isScroll, and two frame-rate measures
     * each bounded 0 to 60.
     */
    private static void registerFlutterFps() {
        DimensionSet dimensionSet = DimensionSet.create().addDimension("pageName").addDimension("isScroll");
        MeasureSet measureSet = MeasureSet.create();

        Measure measure = new Measure("fps_inspector");
        measure.setRange(0.0D, 60.0D);
        measureSet.addMeasure(measure);

        measure = new Measure("frameFps");
        measure.setRange(0.0D, 60.0D);
        measureSet.addMeasure(measure);

        AppMonitor.register(AppMonitorEvent.FLUTTER_FPS.module, AppMonitorEvent.FLUTTER_FPS.point, measureSet, dimensionSet, false);
    }

    /**
     * Only the fps measure gets a 0 to 60 range; slowTime and scrollTime are added by name with no
     * range set.
     */
    private static void registerFlutterScroll() {
        DimensionSet dimensionSet = DimensionSet.create().addDimension("pageName");
        MeasureSet measureSet = MeasureSet.create();

        Measure measureFps = new Measure("fps");
        measureFps.setRange(0.0D, 60.0D);
        measureSet.addMeasure(measureFps)
                .addMeasure("slowTime")
                .addMeasure("scrollTime");

        AppMonitor.register(AppMonitorEvent.FLUTTER_SCROLL.module, AppMonitorEvent.FLUTTER_SCROLL.point, measureSet, dimensionSet, false);
    }
}
