/*
 * Builds a map of device identifiers and hardware attributes under the short keys "D1" to "D22",
 * with values read from DeviceInfo2, SdcardDeviceModle and UmidUtils. On Android Q and later it
 * stops after the Android ID, so the map holds that one entry or nothing. On older releases IMEI
 * and IMSI come from system calls first and from SdcardDeviceModle only when the system value is
 * empty. The earlier keys are added only when non-empty, while "D11" onward are put
 * unconditionally, with the four flags encoded as "1" or "0". Nothing is cached, and each call
 * returns a new map.
 */
package com.ta.audid.collect;

import android.content.Context;
import android.text.TextUtils;

import com.ta.audid.store.SdcardDeviceModle;
import com.ta.audid.utils.UmidUtils;
import com.ta.utdid2.android.utils.BuildCompatUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoModle {
    //imei
    private static final String KEY_IMEI = "D1";
    //imsi
    private static final String KEY_IMSI = "D2";
    //device attr 3
    private static final String KEY_DEVICE_ATTR_3 = "D3";
    //device attr 4
    private static final String KEY_DEVICE_ATTR_4 = "D4";
    //AndroidID
    private static final String KEY_ANDROID_ID = "D5";
    //serial num
    private static final String KEY_SERIAL_NUMBER = "D6";
    //device attr 7
    private static final String KEY_DEVICE_ATTR_7 = "D7";
    //device attr 8
    private static final String KEY_DEVICE_ATTR_8 = "D8";
    //cpu serial
    private static final String KEY_CPU_SERIAL = "D9";
    //device attr 10
    private static final String KEY_DEVICE_ATTR_10 = "D10";
    //cpu count
    private static final String KEY_CPU_COUNT = "D11";
    //device attr 12
    private static final String KEY_DEVICE_ATTR_12 = "D12";
    //device attr 13
    private static final String KEY_DEVICE_ATTR_13 = "D13";
    //device attr 14
    private static final String KEY_DEVICE_ATTR_14 = "D14";
    //screen dpi
    private static final String KEY_SCREEN_DPI = "D15";
    //screen Resolution
    private static final String KEY_SCREEN_RESOLUTION = "D16";
    //umid token
    private static final String KEY_UMID_TOKEN = "D17";
    //device flag 18
    private static final String KEY_DEVICE_FLAG_18 = "D18";
    //device flag 19
    private static final String KEY_DEVICE_FLAG_19 = "D19";
    //device attr 20
    private static final String KEY_DEVICE_ATTR_20 = "D20";
    //device flag 21
    private static final String KEY_DEVICE_FLAG_21 = "D21";
    //device flag 22
    private static final String KEY_DEVICE_FLAG_22 = "D22";

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one leaves the key absent rather than
     * storing an empty entry; a whitespace-only value such as " " is still stored.
     */
    private static void putIfNotEmpty(Map<String, String> deviceInfo, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            deviceInfo.put(key, value);
        }
    }

    /**
     * The Context is passed straight to each collector that needs it, and the method keeps no
     * state between calls.
     */
    static Map<String, String> getDeviceInfo(Context ctx) {
        Map<String, String> deviceInfo = new HashMap<String, String>();

        // Returning here skips every other collector, including the storage fallback and the
        // flags, so on Q and later the caller gets at most the single "D5" entry.
        if (BuildCompatUtils.isAtLeastQ()) {
            //Android Q及以上这里只采集AndroidID
            String androidID = DeviceInfo2.getAndroidID(ctx);
            putIfNotEmpty(deviceInfo, KEY_ANDROID_ID, androidID);
            return deviceInfo;
        }

        //imei
        String imei = DeviceInfo2.getIMEI(ctx);
        //imsi
        String imsi = DeviceInfo2.getIMSI(ctx);
        //imei、imsi先从系统api获取，取不到时从sdcard取
        if (TextUtils.isEmpty(imei)) {
            // The stored copy is read only when the system call gave null or "", so a non-empty
            // system value always wins over the stored one.
            imei = SdcardDeviceModle.readImei();
        }
        if (TextUtils.isEmpty(imsi)) {
            imsi = SdcardDeviceModle.readImsi();
        }
        // If both sources are empty the key is left out entirely, so consumers must treat a
        // missing "D1" or "D2" as unknown.
        putIfNotEmpty(deviceInfo, KEY_IMEI, imei);
        putIfNotEmpty(deviceInfo, KEY_IMSI, imsi);

        //device attr 3
        putIfNotEmpty(deviceInfo, KEY_DEVICE_ATTR_3, DeviceInfo2.getDeviceAttr3(ctx));
        //device attr 4
        putIfNotEmpty(deviceInfo, KEY_DEVICE_ATTR_4, DeviceInfo2.getDeviceAttr4());
        //androidId
        putIfNotEmpty(deviceInfo, KEY_ANDROID_ID, DeviceInfo2.getAndroidID(ctx));
        //serial num
        putIfNotEmpty(deviceInfo, KEY_SERIAL_NUMBER, DeviceInfo2.getSerialNum());
        //device attr 7
        putIfNotEmpty(deviceInfo, KEY_DEVICE_ATTR_7, DeviceInfo2.getDeviceAttr7(ctx));
        //device attr 8
        putIfNotEmpty(deviceInfo, KEY_DEVICE_ATTR_8, DeviceInfo2.getDeviceAttr8());
        //cpu serial
        putIfNotEmpty(deviceInfo, KEY_CPU_SERIAL, DeviceInfo2.getCPUSerial());
        //device attr 10
        putIfNotEmpty(deviceInfo, KEY_DEVICE_ATTR_10, DeviceInfo2.getDeviceAttr10(ctx));
        //cpu count
        deviceInfo.put(KEY_CPU_COUNT, DeviceInfo2.getCpuCount());
        //device attr 12
        deviceInfo.put(KEY_DEVICE_ATTR_12, DeviceInfo2.getDeviceAttr12());
        //device attr 13
        deviceInfo.put(KEY_DEVICE_ATTR_13, DeviceInfo2.getDeviceAttr13());
        //device attr 14
        deviceInfo.put(KEY_DEVICE_ATTR_14, DeviceInfo2.getDeviceAttr14(ctx));
        //screen
        deviceInfo.put(KEY_SCREEN_DPI, DeviceInfo2.getScreenDpi(ctx));
        // From "D11" on the values go in through a plain put, so the key is present even when its
        // collector returns null or "", since HashMap accepts null values.
        deviceInfo.put(KEY_SCREEN_RESOLUTION, DeviceInfo2.getScreenResolution(ctx));
        //umid token
        deviceInfo.put(KEY_UMID_TOKEN, UmidUtils.getUmidToken(ctx));
        // Each flag key is always present, with true mapped to "1" and false to "0", so these four
        // entries never drop out the way the earlier keys can.
        deviceInfo.put(KEY_DEVICE_FLAG_18, DeviceInfo2.isDeviceFlag18Set(ctx) ? "1" : "0");
        deviceInfo.put(KEY_DEVICE_FLAG_19, DeviceInfo2.hasFeature(ctx, 9) ? "1" : "0");
        deviceInfo.put(KEY_DEVICE_FLAG_21, DeviceInfo2.hasFeature(ctx, 4) ? "1" : "0");
        deviceInfo.put(KEY_DEVICE_FLAG_22, DeviceInfo2.isDeviceFlag22Set(ctx) ? "1" : "0");

        // The map is mutable and freshly built, so the caller may add to or merge it without
        // affecting later calls.
        return deviceInfo;
    }
}
