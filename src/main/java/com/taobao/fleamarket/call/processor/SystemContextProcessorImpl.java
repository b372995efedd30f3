/*
 * Opens the RTC page URL through the router module, starting from the given activity.
 */
package com.taobao.fleamarket.call.processor;

import android.app.Activity;

import com.taobao.idlefish.protocol.nav.PRouter;
import com.taobao.idlefish.xmc.XModuleCenter;

/**
 * 系统级的呼叫入口（fleamarket://home?openFishRtc=true）：打开语音通话页
 */
public class SystemContextProcessorImpl {

    public static final String RTC_URL = "fleamarket://fish_rtc";

    public static void openFishRtc(Activity activity) {
        // A null or finishing activity opens nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        XModuleCenter.moduleForProtocol(PRouter.class).build(RTC_URL).open(activity);
    }
}
