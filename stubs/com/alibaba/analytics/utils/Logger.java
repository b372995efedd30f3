// Stand-in for the analytics SDK's Logger, which can't be had: the debug switch the app sets.
package com.alibaba.analytics.utils;

public class Logger {

    private static volatile boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
