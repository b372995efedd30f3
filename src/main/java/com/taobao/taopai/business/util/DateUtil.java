/*
 * Converts between Date, epoch milliseconds and pattern text, and formats millisecond counts as
 * clock-style durations. Each call builds a new SimpleDateFormat, except currentTimestamp, which
 * reuses one "yyyy-MM-dd HH:mm:ss" formatter.
 */
package com.taobao.taopai.business.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final SimpleDateFormat defaultFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static long toMillis(Date date) {
        return date.getTime();
    }

    public static String formatDate(Date date, String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Formatting and parsing back drops whatever the pattern cannot hold. With "yyyy-MM-dd", the
     * time of day is lost and the result is midnight of that day in the default time zone.
     */
    public static Date roundTripDate(long millis, String pattern) throws ParseException {
        String text = formatDate(new Date(millis), pattern);
        return parseDate(text, pattern);

    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.parse(text);
    }

    /**
     * format时长
     */
    public static String formatMinutesSeconds(int ms) {
        // Hours are discarded here. For example, 3,725,000 ms becomes 3725 s, giving minutes (3725
        // % 3600) / 60 = 2 and seconds 5, so the result is "02:05". Note that s holds the minutes
        // and m holds the seconds.
        ms /= 1000;
        String s;
        String m;
        int minutes = (ms % 3600) / 60;
        int seconds = ms % 60;
        {
            s = String.valueOf(minutes);
            if (minutes < 10) {
                s = "0" + minutes;
            }
        }
        {
            m = String.valueOf(seconds);
            if (seconds < 10) {
                m = "0" + seconds;
            }
        }
        return s + ":" + m;
    }

    /**
     * Milliseconds below ten are truncated, not rounded: 1,999 ms gives 199 centiseconds, so the
     * result is "00:01.99".
     */
    public static String formatDurationWithCentiseconds(int ms) {
        ms /= 10; // 除以10得到厘秒单位
        int centiseconds = ms % 100; // 得到其中的厘秒
        ms /= 100; // 除以100得到秒单位
        int seconds = ms % 60; // 得到其中的秒
        ms /= 60; // 除以60得到分钟单位
        int minutes = ms % 60; // 得到其中的分钟
        int hours = ms / 60; // 除以60得到小时
        if (hours > 0) {
            // 比如 1小时5分钟10秒150毫秒时 输出1:05:10.15
            return String.format(Locale.ROOT, "%d:%02d:%02d.%02d", hours, minutes, seconds, centiseconds); // 1:02:34.05
        } else {
            // 比如 0小时5分钟10秒150毫秒时 输出05:10.15
            return String.format(Locale.ROOT, "%02d:%02d.%02d", minutes, seconds, centiseconds); // 02:34.05
        }
    }

    /**
     * A parsed Date becomes epoch milliseconds, and a null Date becomes 0.
     */
    public static long parseMillis(String text, String pattern) throws ParseException {
        final Date date = parseDate(text, pattern);
        return date == null ? 0L : toMillis(date);
    }

    /**
     * The time goes through roundTripDate first, so only what the pattern holds is formatted.
     */
    public static String reformatTime(long time, String pattern) throws ParseException {
        return formatDate(roundTripDate(time, pattern), pattern);
    }

    public static String currentTimestamp() {
        return defaultFormat.format(new Date());
    }
}
