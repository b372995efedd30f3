package com.taobao.idlefish.xframework.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * JSON helpers.
 */
public class JsonUtils {

    /**
     * The list as a JSON object under the given key, e.g. {"crowdTags":["a","b"]}.
     */
    public static String list2JsonString(List<String> list, String key) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(key, new JSONArray(list));
        } catch (JSONException e) {
            return null;
        }
        return obj.toString();
    }
}
