/*
 * Stand-in for the live SDK's adapter registry (com.taobao.tblive_opensdk).
 */
package com.taobao.tblive_opensdk.liveframework.adapter;

public class AliLiveAdapters {

    private static IImageAdapter sImageAdapter;

    /** Sets the image adapter. */
    public static void a(IImageAdapter adapter) {
        sImageAdapter = adapter;
    }

    public static IImageAdapter getImageAdapter() {
        return sImageAdapter;
    }
}
