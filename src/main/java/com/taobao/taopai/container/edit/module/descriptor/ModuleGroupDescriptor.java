/*
 * Parses a module group definition from JSON. Display name, group, category, show type and
 * auto-show type are read once into final fields. The nested "modules" array is handed to
 * ModuleDescriptor.loadAll, which fills a private map that getModule reads. Other keys, such as
 * the icon, stay reachable through getProperty on the kept JSON.
 */
package com.taobao.taopai.container.edit.module.descriptor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ModuleGroupDescriptor extends Descriptor {

    public static final String PROPERTY_SHOW_NAME = "name";

    public static final String PROPERTY_GROUP_NAME = "group";

    public static final String PROPERTY_SHOW_TYPE = "showType";

    public static final String PROPERTY_AUTOSHOW_TYPE = "autoShowType";

    public static final String PROPERTY_CATEGORY = "category";

    public static final String PROPERTY_ICON = "icon";

    public static final String CATEGORY_DEFAULT = "default";

    public final String showName;

    public final String groupName;

    public final String category;

    public final String showType;

    public final String autoShowType;

    /**
     * Keyed by each module's "type" value, not its "name".
     */
    private final HashMap<String, ModuleDescriptor> modules = new HashMap<>();

    private ModuleGroupDescriptor(JSONObject json) {
        super(json);
        this.showName = json.optString(PROPERTY_SHOW_NAME);
        this.groupName = json.optString(PROPERTY_GROUP_NAME);
        this.category = json.optString(PROPERTY_CATEGORY);
        this.showType = json.optString(PROPERTY_SHOW_TYPE);
        this.autoShowType = json.optString(PROPERTY_AUTOSHOW_TYPE);
    }

    public static ModuleGroupDescriptor fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // A missing or non-array "modules" value leaves the map empty, so getModule returns null
        // for every key.
        JSONArray moduleArray = json.optJSONArray("modules");
        ModuleGroupDescriptor group = new ModuleGroupDescriptor(json);
        if (moduleArray != null) {
            ModuleDescriptor.loadAll(moduleArray, group.modules);
        }
        return group;
    }

    /**
     * Matches against a module's type, so an entry {"name":"a","type":"b"} is found with
     * getModule("b").
     */
    public final ModuleDescriptor getModule(String name) {
        return modules.get(name);
    }
}
