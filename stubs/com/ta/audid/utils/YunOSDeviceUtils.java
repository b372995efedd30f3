// Stand-in for the audid SDK's YunOSDeviceUtils: YunOS system properties, empty off YunOS.
package com.ta.audid.utils;

public class YunOSDeviceUtils {
    public static String getYunOSUuid() {
        return System.getProperty("ro.aliyun.clouduuid", "");
    }

    public static String getYunOSAttr() {
        return System.getProperty("ro.yunos.version", "");
    }
}
