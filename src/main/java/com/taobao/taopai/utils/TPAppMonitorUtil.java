/*
 * All three entry points forward to one AppMonitor alarm failure under a fixed module and point,
 * so they report identically and differ only in name.
 */
package com.taobao.taopai.utils;

import com.alibaba.mtl.appmonitor.AppMonitor;

/**
 * Failure alarms of the media pages (record, cut, import), sent to AppMonitor.
 */
public class TPAppMonitorUtil {

    private static final String MODULE = "Taopai";
    private static final String POINT_FAILURE = "failure";

    /**
     * arg names the failing case; errorCode and errorMsg pass through unchanged.
     */
    public static void commitFail(String arg, String errorCode, String errorMsg) {
        AppMonitor.Alarm.commitFail(MODULE, POINT_FAILURE, arg, errorCode, errorMsg);
    }

    public static void reportFailure(String arg, String errorCode, String errorMsg) {
        commitFail(arg, errorCode, errorMsg);
    }

    public static void trackError(String arg, String errorCode, String errorMsg) {
        commitFail(arg, errorCode, errorMsg);
    }
}
