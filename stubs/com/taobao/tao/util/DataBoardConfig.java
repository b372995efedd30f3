// Stand-in for the DataBoard tool's switch (com.taobao.tao.util.DataBoardConfig): the on-screen
// tracking board is a debug tool, off unless a debug run turns it on.
package com.taobao.tao.util;

public class DataBoardConfig {
    private static volatile boolean enabled = false;

    public static boolean isDataBoardEnabled() {
        return enabled;
    }

    public static void setDataBoardEnabled(boolean on) {
        enabled = on;
    }
}
