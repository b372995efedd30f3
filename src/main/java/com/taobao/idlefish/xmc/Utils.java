package com.taobao.idlefish.xmc;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Device id read once from the telephony service at init; getImei gives that value (null when it
 * could not be read, e.g. without READ_PHONE_STATE).
 */
public class Utils {

    private static volatile String sImei;

    @SuppressWarnings({"MissingPermission", "deprecation"})
    public static void initImei() {
        TelephonyManager tm = (TelephonyManager) XModuleCenter.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            sImei = tm != null ? tm.getDeviceId() : null;
        } catch (SecurityException e) {
            sImei = null;
        }
    }

    public static String getImei() {
        return sImei;
    }
}
