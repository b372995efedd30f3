// Stand-in for the audid SDK's sdcard copy of imei/imsi: this stand-in keeps no such copy.
package com.ta.audid.store;

public class SdcardDeviceModle {
    public static String readImei() {
        return null;
    }

    public static String readImsi() {
        return null;
    }
}
