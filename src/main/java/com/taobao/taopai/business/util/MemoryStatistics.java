/*
 * Holds the string keys of memory summary entries and reads one of them as a number from a string
 * map.
 */
package com.taobao.taopai.business.util;

import java.util.Map;

public class MemoryStatistics {

    public static final String SUMMARY_JAVA_HEAP = "summary.java-heap";
    public static final String SUMMARY_NATIVE_HEAP = "summary.native-heap";
    public static final String SUMMARY_CODE = "summary.code";
    public static final String SUMMARY_STACK = "summary.stack";
    public static final String SUMMARY_GRAPHICS = "summary.graphics";
    public static final String SUMMARY_PRIVATE_OTHER = "summary.private-other";
    public static final String SUMMARY_SYSTEM = "summary.system";
    public static final String SUMMARY_TOTAL_PSS = "summary.total-pss";

    /**
     * Missing keys and unparseable text both give 0, so a caller cannot tell them from a real
     * zero. For example, "1024" yields 1024.0 and "n/a" yields 0.
     */
    public static double getSummaryValue(Map<String, String> map, String name) {
        final String value = map.get(name);
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (final Throwable e) {
            return 0d;
        }
    }
}
