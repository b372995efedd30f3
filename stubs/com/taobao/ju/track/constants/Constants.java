// Stand-in for the tracking SDK's Constants: the CSV assets that describe the tracking points,
// their reserved columns, and the log switch.
package com.taobao.ju.track.constants;

public class Constants {
    public static final String PAGE_CSV = "ut_page.csv";
    public static final String CTRL_CSV = "ut_ctrl.csv";
    public static final String EXT_CSV = "ut_ext.csv";

    /** Columns starting with this are the SDK's own, not tracking params. */
    public static final String INTERNAL_PREFIX = "_";
    public static final String COLUMN_SPM = "_spm";
    public static final String COLUMN_PAGE_NAME = "_pagename";
    public static final String COLUMN_ENABLE = "_enable";
    /** A param value starting with this is taken from the referring point. */
    public static final String REFER_PREFIX = "$";

    private static volatile boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }
}
