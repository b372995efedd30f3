/*
 * Starts the Weex runtime once per process and registers the app's custom components, modules and
 * plugins. Two annotated entry points share one dependency list and differ only in phase, and the
 * PIFSpeed initWeexIdle flag lets only one of them proceed for a given flag value. Whichever
 * proceeds calls initWeexInternal, which sets custom options, configures the SDK and registers
 * components through initWeexSdk, starts the AliWeex engine, and then registers modules and
 * plugins, logging the time each step takes. The volatile initialized flag turns every later call
 * into a no-op.
 */
package com.taobao.idlefish.card.weexcard;

import android.app.Application;
import android.util.Log;

import com.alibaba.aliweex.AliWXSDKEngine;
import com.alibaba.aliweex.adapter.INavigationBarModuleAdapter;
import com.alibaba.android.WeexEnhance;
import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.idlefish.blink.ExecInit;
import com.idlefish.flutterbridge.flutterboost.XFlutterWeexModule;
import com.taobao.fleamarket.business.professorx.XProfWeexModule;
import com.taobao.idlefish.card.weexcard.module.WXClosePageModule;
import com.taobao.idlefish.card.weexcard.module.WXFMBroadcastModule;
import com.taobao.idlefish.card.weexcard.module.WXMtopModule;
import com.taobao.idlefish.card.weexcard.module.WXOrangeModule;
import com.taobao.idlefish.protocol.env.PEnv;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.protocol.xexecutor.PExecutor;
import com.taobao.idlefish.weex.WeexConfig;
import com.taobao.idlefish.weex.component.FishWXDataBridgeComponent;
import com.taobao.idlefish.weex.module.FishConsoleModule;
import com.taobao.idlefish.weex.module.WXRouterModule;
import com.taobao.idlefish.weex.module.WeexWVModule;
import com.taobao.idlefish.xmc.XModuleCenter;
import com.taobao.tbliveweexvideo.TBLiveWeexVideoComponent;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.LogLevel;

import org.weex.plugin.WeexAceChart.WXAChartComponent;
import org.weex.plugin.WeexAceChart.WXAcePieChartComponent;
import org.weex.plugin.WeexAceChart.WXAceRoseChartComponent;
import org.weex.plugin.WeexAceChart.WXScatterPlotChartComponent;

public class WeexInitConfig {

    /**
     * Configures Weex with the application and the navigation adapter, then registers the custom
     * components under their tag names. A WXException from one registration is printed and skips
     * every registration after it in the block.
     */
    public static void initWeexSdk(final Application application, INavigationBarModuleAdapter adapter) {
        // The timer is reset before each measured step, so each log line reports the cost of that
        // step alone.
        long time = System.currentTimeMillis();
        WeexConfig.init(application, adapter);
        Log.e("initWeex", "devuserxxx+initWeex==>step3-1 cost=" + (System.currentTimeMillis() - time));
        time = System.currentTimeMillis();
        try {
            WXSDKEngine.registerComponent("video", TBLiveWeexVideoComponent.class);
            WXSDKEngine.registerComponent("dataBridge", FishWXDataBridgeComponent.class);
            WXSDKEngine.registerComponent("xncard", NWComponent.class, false);
            WXSDKEngine.registerComponent("acechartandroid", WXAChartComponent.class);
            WXSDKEngine.registerComponent("acechartandroidrose", WXAceRoseChartComponent.class);
            WXSDKEngine.registerComponent("acechartandroidpie", WXAcePieChartComponent.class);
            WXSDKEngine.registerComponent("acechartandroidstack", WXScatterPlotChartComponent.class);
        } catch (WXException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Log.e("initWeex", "devuserxxx+initWeex==>step3-2 cost=" + (System.currentTimeMillis() - time));
    }

    /**
     * Both entry points share one dependency list, and PIFSpeed.initWeexIdle() decides which one
     * proceeds. When it is false, init runs here in the interactive phase; when it is true, it
     * waits for initWeexIdle.
     */
    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
            "com.taobao.idlefish.protocol.login.PLogin", "com.taobao.idlefish.protocol.tbs.PTBS",
            "com.taobao.idlefish.protocol.xexecutor.PExecutor",
            "com.taobao.idlefish.highavailability.HighAvailability.init",
            "com.taobao.idlefish.protocol.image.PImageLoader",
            "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initEnd"}, phase = "interactive")
    public static void initWeex(Application application) {
        if (XModuleCenter.moduleForProtocol(PIFSpeed.class).initWeexIdle()) {
            return;
        }
        initWeexInternal(application);
    }

    @ExecInit(initDepends = {"com.taobao.idlefish.protocol.env.PEnv",
            "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
            "com.taobao.idlefish.protocol.login.PLogin", "com.taobao.idlefish.protocol.tbs.PTBS",
            "com.taobao.idlefish.protocol.xexecutor.PExecutor",
            "com.taobao.idlefish.highavailability.HighAvailability.init",
            "com.taobao.idlefish.protocol.image.PImageLoader",
            "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initEnd"}, phase = "idle", prefer = 99)
    public static void initWeexIdle(Application application) {
        if (!XModuleCenter.moduleForProtocol(PIFSpeed.class).initWeexIdle()) {
            return;
        }
        initWeexInternal(application);
    }

    /**
     * Read at the start of initWeexInternal and set in its finally block, so it turns true after
     * the first attempt whether that attempt succeeded or failed, and later calls return at once.
     */
    public static volatile boolean initialized = false;

    private static void initWeexInternal(final Application application) {
        try {
            if (initialized) {
                return;
            }
            long time = System.currentTimeMillis();
            com.taobao.idlefish.xframework.util.Log.e("weex|sampleuser", "init weex");

            // The appName option is always added, and in debug builds the DEBUG log level is added
            // too, both before initWeexSdk runs.
            WXSDKEngine.addCustomOptions("appName", "FM");
            Log.e("initWeex", "devuserxxx+initWeex==>step1 cost=" + (System.currentTimeMillis() - time));
            time = System.currentTimeMillis();
            if (XModuleCenter.moduleForProtocol(PEnv.class).getDebug()) {
                WXSDKEngine.addCustomOptions("logLevel", LogLevel.DEBUG.getName());
            }
            Log.e("initWeex", "devuserxxx+initWeex==>step2 cost=" + (System.currentTimeMillis() - time));
            // 初始化weex
            time = System.currentTimeMillis();
            // No navigation-bar adapter is passed on this path.
            initWeexSdk(application, null);
            Log.e("initWeex", "devuserxxx+initWeex==>step3 cost=" + (System.currentTimeMillis() - time));
            time = System.currentTimeMillis();
            // The AliWeex engine starts after the base configuration and component registration
            // and before module registration.
            AliWXSDKEngine.initSDKEngine();
            Log.e("initWeex", "devuserxxx+initWeex==>step4 cost=" + (System.currentTimeMillis() - time));
            time = System.currentTimeMillis();
            // Module registration traps its own Throwable, so a failure there does not reach the
            // catch below.
            registerWeexModules();
            Log.e("initWeex", "devuserxxx+initWeex==>step5 cost=" + (System.currentTimeMillis() - time));

            XModuleCenter.moduleForProtocol(PExecutor.class).run(new Runnable() {
                @Override
                public void run() {
                }
            });

            onWeexInitialized(application);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            com.taobao.idlefish.xframework.util.Log.e("weex|sampleuser", "init weex error");
        } finally {
            initialized = true;
        }
    }

    private static void onWeexInitialized(Application application) {

    }

    /**
     * Registers JS-callable modules under the string names that Weex pages use to require them,
     * then prepares the WeexEnhance and BindingX plugins and logs the time of each phase. Any
     * Throwable stops the remaining registrations and is only printed, so the modules and plugins
     * after the failing call stay unregistered.
     */
    private static void registerWeexModules() {
        long startTime = System.currentTimeMillis();
        try {
            WXSDKEngine.registerModule("mtop", WXMtopModule.class);
            WXSDKEngine.registerModule("nativeLog", FishConsoleModule.class);
            WXSDKEngine.registerModule("wxWindVane", WeexWVModule.class);
            WXSDKEngine.registerModule("fmBroadcast", WXFMBroadcastModule.class);
            WXSDKEngine.registerModule("fishOrange", WXOrangeModule.class);//接入orange配置
            WXSDKEngine.registerModule("closePage", WXClosePageModule.class);
            WXSDKEngine.registerModule("router", WXRouterModule.class);
            WXSDKEngine.registerModule("xprofessor", XProfWeexModule.class);
            WXSDKEngine.registerModule("XFlutterWeexModule", XFlutterWeexModule.class);
            WXSDKEngine.registerModule("navigationBar", XYNavigationBarModuleAdapter.class);
            Log.i("initWeex", "devuserxxx+initWeex==>step5-1 cost=" + (System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();
            WeexEnhance.prepare();
            Log.i("initWeex", "devuserxxx+initWeex==>step5-2 cost=" + (System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();
            BindingX.register();
            Log.i("initWeex", "devuserxxx+initWeex==>step5-3 cost=" + (System.currentTimeMillis() - startTime));
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
