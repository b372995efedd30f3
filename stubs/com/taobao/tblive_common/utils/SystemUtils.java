/*
 * Stand-in for the live SDK's SystemUtils (com.taobao.tblive_common): the host application and
 * whether it is a debug build, set by the host before the SDK is used.
 */
package com.taobao.tblive_common.utils;

import android.app.Application;

public class SystemUtils {
    public static Application sApplication;
    public static boolean sIsApkDebug;
}
