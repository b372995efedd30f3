// Stand-in for the audid SDK's DeviceInfo2: the device facts DeviceInfoModle and SystemInfoModle
// read. Identifiers that need phone permissions are not collected (null); numbered attributes
// whose source belongs to the SDK are reported empty.
package com.ta.audid.collect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

class DeviceInfo2 {
    static String getAndroidID(Context ctx) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return null;
        }
    }

    static String getIMEI(Context ctx) {
        return null;
    }

    static String getIMSI(Context ctx) {
        return null;
    }

    static String getDeviceAttr3(Context ctx) {
        return "";
    }

    static String getDeviceAttr4() {
        return "";
    }

    static String getSerialNum() {
        return null;
    }

    static String getDeviceAttr7(Context ctx) {
        return "";
    }

    static String getDeviceAttr8() {
        return "";
    }

    static String getCPUSerial() {
        return null;
    }

    static String getDeviceAttr10(Context ctx) {
        return "";
    }

    static String getCpuCount() {
        // availableProcessors counts the processors the VM may use at the moment, which can be
        // fewer than the cores present.
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    static String getDeviceAttr12() {
        return "";
    }

    static String getDeviceAttr13() {
        return "";
    }

    static String getDeviceAttr14(Context ctx) {
        return "";
    }

    static String getScreenDpi(Context ctx) {
        return String.valueOf(ctx.getResources().getDisplayMetrics().densityDpi);
    }

    static String getScreenResolution(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    static boolean isDeviceFlag18Set(Context ctx) {
        return false;
    }

    /** Feature 9: NFC, 4: a camera; other numbers are not known here. */
    static boolean hasFeature(Context ctx, int feature) {
        PackageManager pm = ctx.getPackageManager();
        switch (feature) {
            case 9:
                return pm.hasSystemFeature(PackageManager.FEATURE_NFC);
            case 4:
                return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
            default:
                return false;
        }
    }

    static boolean isDeviceFlag22Set(Context ctx) {
        return false;
    }

    static String getSystemAttr33(Context ctx) {
        return "";
    }

    static String getSystemAttr34(Context ctx) {
        return "";
    }

    private DeviceInfo2() {
    }

}
