// Stand-in for the utdid SDK's BuildCompatUtils: SDK level checks.
package com.ta.utdid2.android.utils;

import android.os.Build;

public class BuildCompatUtils {
    public static boolean isAtLeastQ() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
