package com.taobao.idlefish.xframework.util;

import android.content.Context;

/**
 * Small helpers shared by the app's modules.
 */
public class Utils {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }

    /**
     * What the app's points are called in its messages.
     */
    public static String getPointName() {
        return "积分";
    }
}
