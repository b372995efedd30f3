/*
 * Null-tolerant string checks, defaults and number conversions.
 */
package com.taobao.idlefish.xframework.util;

import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

    /** Both null counts as equal. */
    public static boolean isEqual(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Same as isEmpty: whitespace counts as content here, unlike in isBlank.
     */
    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /** Empty, blank, or the text "null" as servers send it. */
    public static boolean isEmptyOrNullStr(String s) {
        // isBlank runs first, so s is non-null by the time trim is called; " NULL " counts as
        // empty.
        return isBlank(s) || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String defaultIfEmpty(String s, String defaultValue) {
        // Only null or zero length takes the default; " " is kept.
        return isEmpty(s) ? defaultValue : s;
    }

    /**
     * Unlike defaultIfEmpty, "" is kept and only null is replaced.
     */
    public static String valueOrDefault(String s, String defaultValue) {
        return s == null ? defaultValue : s;
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    /** 0 when the text is no number. */
    public static long stringToLong(String s) {
        try {
            // Catching Throwable turns a null s (NullPointerException on trim) and an out-of-range
            // number into 0, so a result of 0 cannot tell a parsed zero from a failure.
            return Long.parseLong(s.trim());
        } catch (Throwable t) {
            return 0L;
        }
    }

    /** 0 when the text is no number. */
    public static int stringToInteger(String s) {
        try {
            // "2147483648", one past Integer.MAX_VALUE, gives 0, as does null.
            return Integer.parseInt(s.trim());
        } catch (Throwable t) {
            return 0;
        }
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder writes null parts as "null": concat("a", null, 1) gives "anull1".
            builder.append(part);
        }
        return builder.toString();
    }

    public static String asciiToLowerCase(String s) {
        // Locale.ENGLISH avoids locale rules such as the Turkish dotless i, so "TITLE" becomes
        // "title" on every device.
        return s == null ? null : s.toLowerCase(Locale.ENGLISH);
    }
}
