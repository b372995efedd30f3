// Stand-in for the analytics SDK's StringUtils.
package com.alibaba.analytics.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** The map as a JSON object text; null for null. */
    public static String convertMapToString(Map<String, String> map) {
        return map == null ? null : new JSONObject(map).toString();
    }

    /** The reverse of convertMapToString; an unreadable text gives an empty map. */
    public static Map<String, String> convertStringToMap(String str) {
        Map<String, String> map = new HashMap<String, String>();
        if (isEmpty(str)) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(str);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, obj.optString(k));
            }
        } catch (Exception e) {
            // empty map
        }
        return map;
    }
}
