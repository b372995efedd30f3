package com.taobao.taopai.business.share.imgpicker.utils;

import java.util.Locale;

/**
 * Durations shown in lists.
 */
public class TimeUtils {

    /**
     * Seconds as "mm:ss" (95 gives "01:35"); an hour or more as "h:mm:ss".
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
