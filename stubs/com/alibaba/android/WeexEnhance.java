// Stand-in for the WeexEnhance library, which can't be had: prepare() is its one-time setup.
package com.alibaba.android;

public class WeexEnhance {

    private static volatile boolean sPrepared;

    public static void prepare() {
        sPrepared = true;
    }
}
