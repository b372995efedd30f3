// Stand-in for the utdid SDK's StringUtils.
package com.ta.utdid2.android.utils;

import java.util.Map;
import java.util.TreeMap;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** The string's hash (0 for null), as String.hashCode computes it. */
    public static int hashCode(String str) {
        return str == null ? 0 : str.hashCode();
    }

    public static Map<String, String> sortMapByKey(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return map;
        }
        return new TreeMap<String, String>(map);
    }
}
