/*
 * Builds one descriptor per module entry of a JSON array, each reading its "name" and "type"
 * strings, and collects them into a caller-owned map keyed by type.
 */
package com.taobao.taopai.container.edit.module.descriptor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ModuleDescriptor extends Descriptor {

    public static final String PROPERTY_IS_EDITABLE = "editable";

    public static final String PROPERTY_IS_AUTOSHOW = "autoshow";

    public final String moduleName;

    public final String typeName;

    /**
     * Needs a non-null json, which fromJson checks first; a missing "name" or "type" becomes an
     * empty string because optString returns "" for absent keys.
     */
    private ModuleDescriptor(JSONObject json) {
        super(json);
        this.moduleName = json.optString("name");
        this.typeName = json.optString("type");
    }

    private static ModuleDescriptor fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new ModuleDescriptor(json);
    }

    public static void loadAll(JSONArray json, HashMap<String, ModuleDescriptor> out) {
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                ModuleDescriptor module = fromJson(json.optJSONObject(i));
                if (module != null) {
                    // Entries that are not JSON objects are skipped, and a later entry with the
                    // same type replaces an earlier one.
                    out.put(module.typeName, module);
                }
            }
        }
    }

}
