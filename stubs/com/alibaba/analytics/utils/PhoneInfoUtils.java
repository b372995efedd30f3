// Stand-in for the analytics SDK's PhoneInfoUtils: the IMEI can't be read without the phone
// permission on current Android, so the stand-in gives the device's Android id in its place.
package com.alibaba.analytics.utils;

import android.content.Context;
import android.provider.Settings;

public class PhoneInfoUtils {
    public static String getImei(Context context) {
        if (context == null) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
