/*
 * Forwards app lifecycle events to one clipboard-watching observer, which is created once when the
 * class loads. Each forward is wrapped so that any Throwable from the observer goes to the logging
 * module instead of reaching the caller.
 */
package com.taobao.idlefish.share;

import com.taobao.idlefish.protocol.tbs.PTBS;
import com.taobao.idlefish.share.clipboardshare.copy.ClipUrlWatcherLifeCycleObserver;
import com.taobao.idlefish.xmc.XModuleCenter;

public class TaoPasswordInitConfig {
    private static ClipUrlWatcherLifeCycleObserver clipUrlWatcher;

    static {
        clipUrlWatcher = new ClipUrlWatcherLifeCycleObserver();
    }

    /**
     * An activity pause is passed to the observer's stop callback.
     */
    public static void onActivityPaused() {
        try {
          clipUrlWatcher.onStopped();
        } catch (Throwable e) {
            XModuleCenter.moduleForProtocol(PTBS.class)
                    .errorLog("TaoPasswordInitConfig.onActivityPaused", e.getMessage());
        }

    }

    public static void onAppForeground() {
        try {
            clipUrlWatcher.onAppForeground();
        } catch (Throwable e) {
            XModuleCenter.moduleForProtocol(PTBS.class)
                    .errorLog("TaoPasswordInitConfig.onActivityResumed", e.getMessage());
        }

    }
}
