package com.taobao.taopai.business.util;

import android.os.Build;

public class TaoPaiUtil {

    public static final int SUPPORTED = 0;
    public static final int SDK_TOO_LOW = 1;
    public static final int DEVICE_NOT_SUPPORTED = 2;

    /**
     * Whether this device can record: 0 yes; 1 the system is older than the recorder needs
     * (MediaMuxer, API 18); 2 the device model is on the remote record blacklist.
     */
    public static int getSupportCode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return SDK_TOO_LOW;
        }
        if (OrangeUtil.isRecordBlackListed()) {
            return DEVICE_NOT_SUPPORTED;
        }
        return SUPPORTED;
    }
}
