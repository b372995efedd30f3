/*
 * Turns a JSON config payload into UTDBConfigEntity rows: parseEntities walks top-level keys
 * starting with "B02N", derives each group name, and either marks the group with gc_304 or
 * flattens its "content" object through toStringMap and createEntity into a stored string with
 * timestamp.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.utils.StringUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UTConfigUtils {

    private static final String ENTRY_KEY_PREFIX = "B02N";

    /**
     * JSONObject -> list of UTDBConfigEntity
     */
    public static final List<UTDBConfigEntity> parseEntities(JSONObject obj) {
        // A null input returns null, while an object with no matching keys returns an empty list.
        if (obj != null) {
            List<UTDBConfigEntity> entityList = new LinkedList<UTDBConfigEntity>();
            Iterator<String> iter = obj.keys();
            String key = null;
            while (iter.hasNext()) {
                key = iter.next();
                if (key.startsWith(ENTRY_KEY_PREFIX)) {
                    JSONObject obj_value = null;
                    try {
                        obj_value = obj.getJSONObject(key);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    String groupName = key;
                    // The prefix plus one separator character is dropped only when something
                    // follows it: "B02N_abc" gives group "abc", but "B02N_" stays "B02N_".
                    if (key.length() > ENTRY_KEY_PREFIX.length() + 1) {
                        groupName = key.substring(ENTRY_KEY_PREFIX.length() + 1);
                    }

                    if (obj_value != null) {
                        String strTmp = obj_value.optString("content");
                        // A plain "gc_304" string as content yields an entity carrying only the
                        // group name and the gc mark, with no content or timestamp.
                        if (strTmp != null && strTmp.equals("gc_304")) {
                            UTDBConfigEntity entity = new UTDBConfigEntity();
                            entity.setGroupName(groupName);
                            entity.markGcMarked();
                            entityList.add(entity);
                            continue;
                        }


                        JSONObject contentObj = null;
                        try {
                            // When content is not an object the exception is printed and the group
                            // is skipped below.
                            contentObj = obj_value.getJSONObject("content");
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                        // A missing or unreadable "t" leaves the timestamp at 0.
                        long timestamp = 0;
                        if (obj_value.has("t")) {
                            try {
                                timestamp = obj_value.getLong("t");
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        if (contentObj != null) {
                            entityList.add(createEntity(groupName, toStringMap(contentObj),timestamp));
                        }
                    }
                }
            }

            return entityList;
        }

        return null;
    }

    public static final UTDBConfigEntity createEntity(String groupName, Map<String, String> content,long timestamp) {
        UTDBConfigEntity e = new UTDBConfigEntity();
        e.setContent(StringUtils.convertMapToString(content));
        e.setGroupName(groupName);
        e.setTimestamp(timestamp);
        return e;
    }


    /**
     * Copies each key and its string value into a new map; a JSONException ends the loop and
     * returns the pairs gathered so far.
     */
    public static final Map<String, String> toStringMap(JSONObject obj) {
        Map<String, String> map = new HashMap<String, String>();

        try {
            Iterator<String> iter = obj.keys();
            String key = null;
            String value = null;
            while (iter.hasNext()) {
                key = iter.next();
                value = obj.getString(key);
                if (key != null && value != null) {
                    map.put(key, value);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return map;
    }
}
