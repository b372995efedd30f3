/*
 * Splits image loader setup into dependent steps that act only when optimizeImageLoaderInit is on.
 * initStart creates a PhenixLoader and installs it in FishImageloaderManager. prepare and
 * otherInits both depend on initStart, and initEnd depends on both of them. The loader is shared
 * between steps only through the manager, so steps after initStart read it back with
 * getImageLoader, and the declared dependency order is what puts those reads after the install.
 */
package com.taobao.idlefish.ui.imageLoader.manager;

import android.app.Application;
import android.util.Log;

import com.idlefish.blink.ExecInit;
import com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.ui.imageLoader.impl.phenix.PhenixLoader;
import com.taobao.idlefish.xmc.XModuleCenter;

public class OptimizedImageLoader {
    /**
     * Final step: its annotation waits for prepare and otherInits, so the loader has gone through
     * prepare, initBusiness and otherInits before buildWithFlowMonitor is called.
     */
    @ExecInit(
            initDepends = {"com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.prepare",
                    "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.otherInits"},
            phase = "interactive",
            process = {"main","triver"}
    )
    public static void initEnd(Application application) {
        if(!XModuleCenter.moduleForProtocol(PIFSpeed.class).optimizeImageLoaderInit()){
            return;
        }
        PhenixLoader phenixLoader = FishImageloaderManager.instance().getImageLoader();
        phenixLoader.buildWithFlowMonitor(application);
    }

    /**
     * First step, declaring the same dependency list, phase and processes as FishImageLoader.init,
     * which is the alternative path when the flag is off.
     */
    @ExecInit(
            initDepends = {"com.taobao.idlefish.protocol.env.PEnv",
                        "com.taobao.idlefish.protocol.tbs.PTBS",
                        "com.taobao.idlefish.protocol.appinfo.PApplicationUtil",
                        "com.taobao.idlefish.protocol.xexecutor.PExecutor",
                        "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext",
                        "com.taobao.idlefish.protocol.login.PLogin",
                        "com.taobao.idlefish.protocol.remoteconfig.PRemoteConfigs",
                        "com.taobao.idlefish.protocol.interceptor.PSecurityInterceptor",
                        "com.taobao.idlefish.highavailability.HighAvailability.init"},
            phase = "interactive",
            process = {"main","triver"}
    )
    public static void initStart(Application application) {
        if(!XModuleCenter.moduleForProtocol(PIFSpeed.class).optimizeImageLoaderInit()){
            return;
        }
        // The two logged times cover only constructing the loader and registering its lifecycle
        // callback, not preInit.
        long t1 = System.currentTimeMillis();
        PhenixLoader loader = new PhenixLoader();
        Log.i("PImageLoader","dolphinwangxxx+optImageLoader==>new loader1 cost="+(System.currentTimeMillis()-t1));
        long t2 = System.currentTimeMillis();
        // The lifecycle callback is optional; a null one is skipped rather than passed to the
        // activity lifecycle module.
        if(loader.getActivityLifecycleCallback() != null){
            XModuleCenter.moduleForProtocol(PActivityLifecycleContext.class).registerCallbacks(loader.getActivityLifecycleCallback());
        }
        Log.i("PImageLoader","dolphinwangxxx+optImageLoader==>new loader2 cost="+(System.currentTimeMillis()-t2));
        // The loader is installed in the manager before preInit runs, and the later steps reach it
        // only through FishImageloaderManager.instance().getImageLoader(), never by a direct
        // reference.
        FishImageloaderManager.instance().setDefaultLoaderOuter(loader);
        loader.preInit(application);
    }

    /**
     * Depends only on initStart and not on otherInits; initEnd is the step that waits for both.
     * Within it, prepare is called before initBusiness on the same loader.
     */
    @ExecInit(
            initDepends = "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initStart",
            phase = "interactive",
            process = {"main","triver"}
    )
    public static void prepare(Application application) {
        if(!XModuleCenter.moduleForProtocol(PIFSpeed.class).optimizeImageLoaderInit()){
            return;
        }
        PhenixLoader phenixLoader = FishImageloaderManager.instance().getImageLoader();
        phenixLoader.prepare(application);
        phenixLoader.initBusiness(application);
    }

    /**
     * Like prepare, this step is gated on the flag and depends only on initStart; it hands the
     * loader's remaining setup to the loader's own otherInits.
     */
    @ExecInit(
            initDepends = "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initStart",
            phase = "interactive",
            process = {"main","triver"}
    )
    public static void otherInits(Application application) {
        if(!XModuleCenter.moduleForProtocol(PIFSpeed.class).optimizeImageLoaderInit()){
            return;
        }
        PhenixLoader phenixLoader = FishImageloaderManager.instance().getImageLoader();
        phenixLoader.otherInits(application);
    }

}
