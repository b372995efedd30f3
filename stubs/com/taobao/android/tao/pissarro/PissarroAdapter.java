// Stand-in for the Pissarro image-picker SDK's adapter, which can't be had: pV() is its one-time
// setup, recorded here.
package com.taobao.android.tao.pissarro;

public class PissarroAdapter {

    private static volatile boolean sSetUp;

    public static void pV() {
        sSetUp = true;
    }
}
