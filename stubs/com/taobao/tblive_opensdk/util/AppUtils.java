/*
 * Stand-in for the live SDK's AppUtils (com.taobao.tblive_opensdk): the host's app key and server
 * environment (0 online, 1 pre-release, 2 daily).
 */
package com.taobao.tblive_opensdk.util;

public class AppUtils {
    public static String APPKEY;
    public static int sEnv;

    /** Sets the server environment: 0 online, 1 pre-release, 2 daily. */
    public static void iG(int env) {
        sEnv = env;
    }

    public static void setAppkey(String appKey) {
        APPKEY = appKey;
    }
}
