/*
 * Builds a flat string-to-string map of app, process and user attributes under short keys, which
 * DeviceFPCollect merges into the device fingerprint. Every value is stored as a String: numbers
 * become text through concatenation with "", and permission checks become "1" or "0".
 */
package com.ta.audid.collect;

import android.content.Context;
import android.os.Process;

import com.ta.audid.Variables;
import com.ta.audid.permission.PermissionUtils;
import com.ta.audid.utils.AppInfoUtils;
import com.ta.audid.utils.UtUtils;

import java.util.HashMap;
import java.util.Map;

public class AppInfoModle {
    private static final String KEY_APP_KEY = "A1"; // app key
    private static final String KEY_APP_VERSION = "A2"; // app version
    private static final String KEY_APP_FLAG = "A3";

    // permission checks, stored as "1" or "0"
    private static final String KEY_PERMISSION_A4 = "A4";
    private static final String KEY_PERMISSION_A5 = "A5";
    private static final String KEY_PERMISSION_A6 = "A6";

    private static final String KEY_PROCESS_ID = "A7"; //app pid
    private static final String KEY_PROCESS_NAME = "A8"; //process name

    private static final String KEY_APP_EXTRA = "A9";

    private static final String KEY_TIMESTAMP = "A10";
    private static final String KEY_APP_TOKEN = "A11";
    private static final String KEY_USER_NICK = "A13";
    private static final String KEY_USER_ID = "A14";
    private static final String SDK_VERSION_KEY = "A15"; //sdk version

    /**
     * Each call returns a new HashMap filled straight from Variables, AppInfoUtils,
     * PermissionUtils and UtUtils, so the map reflects state at call time.
     */
    static Map<String, String> buildAppInfo(Context context) {
        Map<String, String> appFp = new HashMap<String, String>();
        appFp.put(KEY_APP_KEY, Variables.getInstance().getAppkey());
        appFp.put(KEY_APP_VERSION, AppInfoUtils.getAppVersionName(context));
        // Concatenating with "" turns the flag into its decimal text, for example 3 becomes "3".
        appFp.put(KEY_APP_FLAG, "" + AppInfoUtils.getAppFlag(context));

        // A granted check maps to "1" and any other result to "0", so all three permission keys
        // are present in every map.
        appFp.put(KEY_PERMISSION_A4, PermissionUtils.isPermissionA4Granted(context) ? "1"
                : "0");
        appFp.put(KEY_PERMISSION_A5, PermissionUtils.isPermissionA5Granted(context) ? "1"
                : "0");
        appFp.put(KEY_PERMISSION_A6, PermissionUtils
                .isPermissionA6Granted(context) ? "1" : "0");

        // Id of the calling process, so maps built in different processes of one app differ here
        // and usually in A8.
        appFp.put(KEY_PROCESS_ID, "" + Process.myPid());
        appFp.put(KEY_PROCESS_NAME, AppInfoUtils
                .getCurProcessName(context));

        appFp.put(KEY_APP_EXTRA, AppInfoUtils.getAppExtra(context));

        // Wall-clock milliseconds at build time, so the map can differ between calls even when
        // nothing else changed.
        appFp.put(KEY_TIMESTAMP, "" + System.currentTimeMillis());
        appFp.put(KEY_APP_TOKEN, Variables.getInstance().getAppToken());
        appFp.put(KEY_USER_NICK, UtUtils.getUserNick());
        appFp.put(KEY_USER_ID, UtUtils.getUserId());

        // sdk version
        appFp.put(SDK_VERSION_KEY, "2.2.1");
        return appFp;
    }
}
