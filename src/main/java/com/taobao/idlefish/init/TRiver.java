/*
 * Two entry points start TRiverSDK in different processes. init runs in the triver process during
 * the interactive phase and calls Downloader.init and PissarroAdapter.pV before the SDK. preInit
 * runs in the main process during the idle phase and passes a FishPhenixImageLoader and a
 * FishDownloader through the chained calls on Environment before the SDK. Both wait on a long
 * dependency list, and both handle failure the same way: in debug builds any Throwable is rethrown
 * wrapped in a RuntimeException, otherwise its stack trace is printed and startup continues.
 */
package com.taobao.idlefish.init;

import android.app.Application;

import com.alibaba.ariver.pissarroimpl.FishDownloader;
import com.alibaba.ariver.pissarroimpl.FishPhenixImageLoader;
import com.alibaba.triver.TRiverSDK;
import com.idlefish.blink.ExecInit;
import com.taobao.android.pissarro.external.Environment;
import com.taobao.android.tao.pissarro.PissarroAdapter;
import com.taobao.downloader.Downloader;
import com.taobao.idlefish.xmc.XModuleCenter;

public class TRiver {
    private static final String TAG = Windmill.class.getSimpleName();
    /**
     * Dependencies name both protocol classes and specific init methods, such as
     * SecurityGuardInitConfig.initSecurity, so this waits for those methods to have run.
     */
    @ExecInit(
            initDepends = {
                    "com.taobao.idlefish.web.WindVaneInitConfig.initInteractive",
                    "com.taobao.idlefish.protocol.net.PApiContext",
                    "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                    "com.taobao.idlefish.protocol.tbs.PTBS",
                    "com.taobao.idlefish.init.NetWorkInitConfig.initNetWork",
                    "com.taobao.idlefish.protocol.share.PShare",
                    "com.taobao.idlefish.protocol.login.PLogin",
                    "com.taobao.idlefish.protocol.image.PImageLoader",
                    "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initEnd",
                    "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext",
                    "com.taobao.idlefish.protocol.nav.PRouter",
                    "com.taobao.idlefish.init.OtherInits.initZCache",
                    "com.taobao.idlefish.uploader.UploaderImageManager.initUploaderImageManager"
            },
            phase = "interactive",
            process = "triver"
    )
    public static void init(Application app) {
        // Downloader.init and PissarroAdapter.pV are called before TRiverSDK.init, so a failure in
        // either skips the SDK call.
        try {
            Downloader.init(app);
            PissarroAdapter.pV();
            TRiverSDK.init(app, true);
        } catch (Throwable e) {
            if (XModuleCenter.isDebug()) {
                throw new RuntimeException(e);
            } else {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same list as init plus OtherInits.initZCacheIdle, and this runs in the main process during
     * the idle phase.
     */
    @ExecInit(
            initDepends = {
                    "com.taobao.idlefish.web.WindVaneInitConfig.initInteractive",
                    "com.taobao.idlefish.protocol.net.PApiContext",
                    "com.taobao.idlefish.init.SecurityGuardInitConfig.initSecurity",
                    "com.taobao.idlefish.protocol.tbs.PTBS",
                    "com.taobao.idlefish.init.NetWorkInitConfig.initNetWork",
                    "com.taobao.idlefish.protocol.share.PShare",
                    "com.taobao.idlefish.protocol.login.PLogin",
                    "com.taobao.idlefish.protocol.image.PImageLoader",
                    "com.taobao.idlefish.ui.imageLoader.manager.OptimizedImageLoader.initEnd",
                    "com.taobao.idlefish.protocol.lifecycle.PActivityLifecycleContext",
                    "com.taobao.idlefish.protocol.nav.PRouter",
                    "com.taobao.idlefish.init.OtherInits.initZCache",
                    "com.taobao.idlefish.init.OtherInits.initZCacheIdle",
                    "com.taobao.idlefish.uploader.UploaderImageManager.initUploaderImageManager"
            },
            phase = "idle"
            , process = "main"
    )
    public static void preInit(Application app) {
        try {
            // The image loader and downloader are supplied before TRiverSDK.init is called.
            Environment.a().a(new FishPhenixImageLoader()).a(new FishDownloader());
            TRiverSDK.init(app, true);
        } catch (Throwable e) {
            if (XModuleCenter.isDebug()) {
                throw new RuntimeException(e);
            } else {
                e.printStackTrace();
            }
        }
    }
}
