/*
 * Wraps a JSON configuration object and reads properties from it with a caller-supplied default,
 * alongside a separate in-memory string map that callers fill with putValue and read back with
 * getValueOrDefault.
 */
package com.taobao.taopai.container.edit.module.descriptor;

import java.util.HashMap;

import org.json.JSONObject;

public class Descriptor {

    public final JSONObject json;

    private final HashMap<String, String> values = new HashMap<>();

    public Descriptor(JSONObject json) {
        super();
        this.json = json;
    }

    public final String getValueOrDefault(String name, String def) {
        // Uses containsKey, so a key stored with a null value returns null rather than def.
        return (values.containsKey(name)) ? values.get(name) : def;
    }

    public final void putValue(String name, String value) {
        this.values.put(name, value);
    }

    public final String getProperty(String name, String def) {
        if (json == null) {
            return def;
        }
        // A null json or an absent key both yield def.
        return json.optString(name, def);
    }
}
