/*
 * Turns a loosely quoted JSON-like string into a string map and caches the result per input
 * string. getCachedParams checks the static cache, falls back to parseParams, and stores only
 * non-empty results for non-empty input. It always returns a fresh copy, so callers can edit the
 * map without touching the cached one.
 */
package com.taobao.ju.track.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JsonUtil {

    private static final Map<String, Map<String, String>> paramCache = new HashMap();

    private static Map<String, String> copyMap(Map<String, String> source) {
        Map<String, String> map = new HashMap();
        if (source != null && source.size() > 0) {
            map.putAll(source);
        }
        return map;
    }

    public static Map<String, String> parseParams(String str) {
        Map<String, String> paramMap = new HashMap();
        if (!TextUtils.isEmpty(str)) {
            // Single quotes become double quotes and semicolons become commas, so input like
            // {'a':'1';'b':'2'} parses as {"a":"1","b":"2"}.
            JSONObject obj = JSON.parseObject(str.replace("'", "\"").replace(";", ","));
            if (obj.keySet().size() > 0) {
                Set<String> keyset = obj.keySet();
                for (Object key : keyset) {
                    String k = String.valueOf(key);
                    paramMap.put(k, (String) obj.get(k));
                }
            }
        }
        return paramMap;
    }

    public static Map<String, String> getCachedParams(String originStr) {
        if (paramCache != null && paramCache.containsKey(originStr)) {
            return copyMap((Map) paramCache.get(originStr));
        }

        Map<String, String> retMap = parseParams(originStr);
        if (paramCache != null && !TextUtils.isEmpty(originStr) && retMap.size() > 0) {
            paramCache.put(originStr, retMap);
        }
        return copyMap(retMap);
    }
}
