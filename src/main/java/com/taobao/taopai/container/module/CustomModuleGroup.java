/*
 * Caches CustomModule instances by a string key and builds missing ones through the subclass
 * factory. It also broadcasts commit, rollback and destroy to each cached module. destroy runs the
 * group's own hook first, then each module's, and empties the cache so later lookups create fresh
 * modules.
 */
package com.taobao.taopai.container.module;

import java.util.HashMap;
import java.util.Set;

public abstract class CustomModuleGroup {

    /**
     * The key is the type, or the type and subType joined end to end. A type of "ab" with subType
     * "c" therefore shares an entry with type "a" and subType "bc".
     */
    private final HashMap<String, CustomModule> modules = new HashMap<>();

    protected abstract CustomModule createModule(String type);

    /**
     * The factory receives only the type, so each subType gets its own instance of the same kind.
     * A null result is still stored under the key. Later calls then return null without calling
     * the factory again, and the loops below skip it.
     */
    public final CustomModule getOrCreateModule(String type, String subType) {
        if (!modules.containsKey(type + subType)) {
            modules.put(type + subType, createModule(type));
        }
        return modules.get(type + subType);
    }

    public final CustomModule getOrCreateModule(String type) {
        if (!modules.containsKey(type)) {
            modules.put(type, createModule(type));
        }
        return modules.get(type);
    }

    public final CustomModule getModule(String type, String subType) {
        if (!modules.containsKey(type+subType)){
            return null;
        }
        return modules.get(type+subType);
    }

    public final CustomModule getModule(String type) {
        if (!modules.containsKey(type)){
            return null;
        }
        return modules.get(type);
    }

    /**
     * Removes only the plain-type key. An entry created with a subType is removed by passing the
     * joined key.
     */
    public final void removeModule(String type) {
        modules.remove(type);
    }

    /**
     * Modules are visited in HashMap order, which has no relation to the order in which they were
     * created.
     */
    public final void commit() {
        Set<String> sets = modules.keySet();
        for (String key : sets) {

            CustomModule module = modules.get(key);
            if (module != null) {
                module.commit();
            }
        }
    }

    public void destroy() {
        onDestroy();
        Set<String> sets = modules.keySet();
        for (String key : sets) {
            CustomModule module = modules.get(key);
            if (module != null) {
                module.destroy();
            }
        }
        modules.clear();
    }

    protected void onDestroy() {
    }

    public final void rollback() {
        Set<String> sets = modules.keySet();
        for (String key : sets) {

            CustomModule module = modules.get(key);
            if (module != null) {
                module.rollback();
            }
        }
    }

}
