// Stand-in for the audid SDK's SystemInfo: build and system facts for SystemInfoModle.
// Numbered attributes whose source belongs to the SDK are reported empty.
package com.ta.audid.collect;

import android.content.Context;
import android.os.Build;

class SystemInfo {
    static boolean isEmulator(Context ctx) {
        return Build.FINGERPRINT != null && (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("robolectric")) || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    static String getOSName() {
        return "Android";
    }

    static String getBrand() {
        return Build.BRAND;
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getBuildVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    static String getBuildVersionSDK() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    static String getBuildType() {
        return Build.TYPE;
    }

    static String getBuildTags() {
        return Build.TAGS;
    }

    static String getSystemAttr10() {
        return "";
    }

    static String getBuildID() {
        return Build.ID;
    }

    static String getSystemAttr12() {
        return "";
    }

    static String getSystemAttr13() {
        return "";
    }

    static String getDevice() {
        return Build.DEVICE;
    }

    static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    static String getProduct() {
        return Build.PRODUCT;
    }

    static String getBuildVersionIncremental() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * System.getProperty reads Java system properties, not Android's, so on a device these keys
     * give the "" default, whatever the phone's own properties hold.
     */
    static String getGsmSimState() {
        return System.getProperty("gsm.sim.state", "");
    }

    static String getGsmSimState2() {
        return System.getProperty("gsm.sim.state.2", "");
    }

    static String getKernelQemu() {
        return System.getProperty("ro.kernel.qemu", "");
    }

    static String getUsbState() {
        return System.getProperty("sys.usb.state", "");
    }

    static String getWifiInterface() {
        return System.getProperty("wifi.interface", "");
    }

    static String getSystemAttr23() {
        return "";
    }

    private SystemInfo() {
    }
}
