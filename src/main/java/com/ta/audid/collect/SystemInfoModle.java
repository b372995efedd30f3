/*
 * Assembles a map of OS, build, SIM, network and hardware properties under "S"-prefixed keys for a
 * caller that receives it as a plain string map. Build and system values come from SystemInfo, two
 * entries from the platform helper YunOSDeviceUtils, radio state from NetworkInfo, and the last
 * two from DeviceInfo2. Unlike the device-info map, every key is put unconditionally, so a null or
 * empty result is stored rather than skipped. Boolean checks are encoded as "1" or "0", and each
 * call builds a new map.
 */
package com.ta.audid.collect;

import android.content.Context;

import com.ta.audid.utils.YunOSDeviceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The keys are fixed wire codes, so renumbering one changes what consumers of the map see under
 * that code.
 */
public class SystemInfoModle {
    private static final String KEY_IS_EMULATOR = "S2";
    private static final String KEY_OS_NAME = "S3";
    private static final String KEY_BRAND = "S4";
    private static final String KEY_MODEL = "S5";
    private static final String KEY_BUILD_RELEASE = "S6";
    private static final String KEY_BUILD_SDK = "S7";
    private static final String KEY_BUILD_TYPE = "S8";
    private static final String KEY_BUILD_TAGS = "S9";
    private static final String KEY_SYS_10 = "S10";
    private static final String KEY_BUILD_ID = "S11";
    private static final String KEY_SYS_12 = "S12";
    private static final String KEY_SYS_13 = "S13";
    private static final String KEY_SYS_14 = "S14";
    private static final String KEY_SYS_15 = "S15";
    private static final String KEY_SYS_16 = "S16";
    private static final String KEY_SYS_17 = "S17";
    private static final String KEY_SYS_18 = "S18";
    private static final String KEY_SYS_19 = "S19";
    private static final String KEY_SYS_20 = "S20";
    private static final String KEY_SYS_21 = "S21";
    private static final String KEY_SYS_22 = "S22";
    private static final String KEY_SYS_23 = "S23";
    private static final String KEY_SYS_24 = "S24";
    private static final String KEY_SYS_25 = "S25";
    private static final String KEY_WIFI_BSSID = "S26";
    private static final String KEY_NETWORK_TYPE = "S27";
    private static final String KEY_SIM_OPERATOR_NAME = "S28";
    private static final String KEY_SIM_OPERATOR = "S29";
    private static final String KEY_WIFI_SIGNAL_FLAG = "S31";
    private static final String KEY_BLUETOOTH_FLAG = "S32";
    private static final String KEY_SYS_33 = "S33";
    private static final String KEY_SYS_34 = "S34";
    private static final String KEY_SYS_36 = "S36";
    /**
     * system info
     */
    public static Map<String, String> getSystemInfo(Context ctx) {
        // HashMap keeps no insertion order, so consumers must look values up by key and not rely
        // on the order of the puts below.
        Map<String, String> systemInfo = new HashMap<String, String>();

        // 模拟器
        systemInfo.put(KEY_IS_EMULATOR, SystemInfo.isEmulator(ctx) ? "1" : "0");

        // No emptiness check is applied here or below, so a null returned by any getter becomes a
        // null value under its key.
        systemInfo.put(KEY_OS_NAME, SystemInfo.getOSName());
        systemInfo.put(KEY_BRAND, SystemInfo.getBrand());
        systemInfo.put(KEY_MODEL, SystemInfo.getModel());
        systemInfo.put(KEY_BUILD_RELEASE, SystemInfo.getBuildVersionRelease());
        systemInfo.put(KEY_BUILD_SDK, SystemInfo.getBuildVersionSDK());
        systemInfo.put(KEY_BUILD_TYPE, SystemInfo.getBuildType());
        systemInfo.put(KEY_BUILD_TAGS, SystemInfo.getBuildTags());
        systemInfo.put(KEY_SYS_10, SystemInfo.getSystemAttr10());
        systemInfo.put(KEY_BUILD_ID, SystemInfo.getBuildID());

        systemInfo.put(KEY_SYS_12, SystemInfo.getSystemAttr12());
        systemInfo.put(KEY_SYS_13, SystemInfo.getSystemAttr13());

        systemInfo.put(KEY_SYS_14, SystemInfo.getDevice());
        systemInfo.put(KEY_SYS_15, SystemInfo.getManufacturer());
        systemInfo.put(KEY_SYS_16, SystemInfo.getProduct());
        systemInfo.put(KEY_SYS_17, SystemInfo.getBuildVersionIncremental());

        // Both SIM-state entries are stored side by side, so a device without a second slot still
        // gets an "S19" key.
        systemInfo.put(KEY_SYS_18, SystemInfo.getGsmSimState());
        systemInfo.put(KEY_SYS_19, SystemInfo.getGsmSimState2());
        systemInfo.put(KEY_SYS_20, SystemInfo.getKernelQemu());
        systemInfo.put(KEY_SYS_21, SystemInfo.getUsbState());

        systemInfo.put(KEY_SYS_22, SystemInfo.getWifiInterface());

        systemInfo.put(KEY_SYS_23, SystemInfo.getSystemAttr23());

        systemInfo.put(KEY_SYS_24, YunOSDeviceUtils.getYunOSUuid());

        systemInfo.put(KEY_SYS_25, YunOSDeviceUtils.getYunOSAttr());

        //S26
        systemInfo.put(KEY_WIFI_BSSID, NetworkInfo.getWifiBssid(ctx));
        //S27
        systemInfo.put(KEY_NETWORK_TYPE, NetworkInfo.getNetworkType(ctx));
        //S28
        systemInfo.put(KEY_SIM_OPERATOR_NAME, NetworkInfo.getSimOperatorName(ctx));
        //S29
        systemInfo.put(KEY_SIM_OPERATOR, NetworkInfo.getSimOperator(ctx));
        //S31
        String signalFlag = NetworkInfo.isWifiSignalStrong(ctx) ? "1" : "0";
        // "S31" uses the two-state test with a threshold of -70 dBm rather than the five-level
        // getWifiSignalLevel, so -75 dBm is stored as "0". A null Context or a service failure
        // also yields "0".
        systemInfo.put(KEY_WIFI_SIGNAL_FLAG, signalFlag);
        //S32
        String bluetoothFlag = NetworkInfo.isBluetoothEnabled(ctx) ? "1" : "0";
        // "0" also covers releases below API 18, devices without an adapter, and any caught
        // exception, not only a switched-off radio.
        systemInfo.put(KEY_BLUETOOTH_FLAG, bluetoothFlag);
        //S33
        systemInfo.put(KEY_SYS_33, DeviceInfo2.getSystemAttr33(ctx));
        //S34
        systemInfo.put(KEY_SYS_34,DeviceInfo2.getSystemAttr34(ctx));
        // The returned map can carry null values, for example under "S29" when no telephony
        // service exists.
        return systemInfo;
    }
}
