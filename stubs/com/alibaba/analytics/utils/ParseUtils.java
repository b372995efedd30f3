// Stand-in for the analytics SDK's ParseUtils.
package com.alibaba.analytics.utils;

public class ParseUtils {
    /** Integer.parseInt of the trimmed text; throws NumberFormatException as it does. */
    public static int parseInt(String s) {
        return Integer.parseInt(s.trim());
    }
}
