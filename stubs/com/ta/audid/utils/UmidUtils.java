// Stand-in for the audid SDK's UmidUtils: the security SDK's umid token can't be had; none is set.
package com.ta.audid.utils;

import android.content.Context;

public class UmidUtils {
    public static String getUmidToken(Context context) {
        return "";
    }
}
