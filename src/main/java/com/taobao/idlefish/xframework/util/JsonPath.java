/*
 * Walks a fastjson tree one path segment at a time.
 */
package com.taobao.idlefish.xframework.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 按点分路径取 JSON 中的值，如 "item.id"；数组用下标段，如 "list.0.id"。路径不通时返回 null。
 */
public class JsonPath {
    private final String[] segments;

    public JsonPath(String path) {
        // A null path has no segments, so read returns its input unchanged; an empty path splits
        // into one empty segment, which is looked up as a key.
        this.segments = path == null ? new String[0] : path.split("\\.");
    }

    public Object read(Object json) {
        Object current = json;
        for (String segment : segments) {
            // A missing key gives null; the next segment then returns null, or null is returned if
            // this was the last segment.
            if (current instanceof JSONObject) {
                current = ((JSONObject) current).get(segment);
            } else if (current instanceof JSONArray) {
                try {
                    int index = Integer.parseInt(segment);
                    JSONArray array = (JSONArray) current;
                    // For "list.5.id" on a three-element list the index is out of range, so
                    // current becomes null and the next segment returns null.
                    current = index >= 0 && index < array.size() ? array.get(index) : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return current;
    }
}
