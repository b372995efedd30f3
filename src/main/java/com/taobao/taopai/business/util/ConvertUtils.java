package com.taobao.taopai.business.util;

/**
 * Text forms of the numbers the music panels show.
 */
public class ConvertUtils {

    /**
     * Milliseconds as "mm:ss".
     */
    public static String formatTime(long ms) {
        return DateUtil.formatMinutesSeconds((int) ms);
    }
}
