// Stand-in for the DAI on-device AI SDK, which can't be had: Vl() switches its debug log on.
package com.tmall.android.dai.internal.util;

public class LogUtil {

    private static volatile boolean sDebug;

    public static void Vl() {
        sDebug = true;
    }
}
