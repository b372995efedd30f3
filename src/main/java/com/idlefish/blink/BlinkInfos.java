/*
 * Container of NodeMap graphs keyed by string, plus a string-to-string map, converted from and to
 * JSON with fastjson.
 */
package com.idlefish.blink;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BlinkInfos implements Serializable {

    public Map<String, NodeMap> mInitNodeMaps = new HashMap<>();
    public Map<String, String> mModules = new HashMap<>();

    /**
     * Unlike AnnotationRecord.obtain, parse errors are not caught here.
     */
    public static BlinkInfos obtain(String json) {
        return JSON.parseObject(json, BlinkInfos.class);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
