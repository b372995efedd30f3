/*
 * Provides the PImageLoader module. init sets up the shared image loader held by
 * FishImageloaderManager in a single call, and with hands back an image source wrapper bound to a
 * context. This init path is one of two; the staged steps in OptimizedImageLoader cover the other.
 */
package com.taobao.idlefish.ui.imageLoader.manager;

import android.app.Application;
import android.content.Context;

import com.idlefish.blink.FishModule;
import com.idlefish.blink.ModuleInit;
import com.taobao.idlefish.protocol.image.IImageSourceWrapper;
import com.taobao.idlefish.protocol.image.PImageLoader;
import com.taobao.idlefish.protocol.speedup.PIFSpeed;
import com.taobao.idlefish.ui.imageLoader.loader.ImageLoaderWrapper;
import com.taobao.idlefish.xmc.XModuleCenter;

@FishModule(protocol = "com.taobao.idlefish.protocol.image.PImageLoader")
public class FishImageLoader implements PImageLoader {

    @ModuleInit(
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
    public void init(Application application) {
        // This check is the inverse of the one at the top of every OptimizedImageLoader step.
        // While optimizeImageLoaderInit reads the same, only one of the two init paths works on
        // the manager's loader; here that means returning without touching the loader.
        if(XModuleCenter.moduleForProtocol(PIFSpeed.class).optimizeImageLoaderInit()){
            return;
        }
        FishImageloaderManager.instance().getImageLoader().init(application);
    }

    @Override
    public <K> IImageSourceWrapper<K> with(Context context) {
        ImageLoaderWrapper imageLoaderWrapper = new ImageLoaderWrapper();
        return imageLoaderWrapper.with(context);
    }

}
