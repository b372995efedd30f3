// Stand-in for the AFC (flow customs) deep-link SDK, which can't be had: a() is the one list of
// plugins the app adds.
package com.taobao.flowcustoms.afc.plugin;

import java.util.ArrayList;
import java.util.List;

public class AfcPluginManager {

    private static final AfcPluginManager INSTANCE = new AfcPluginManager();

    private final List<Object> mPlugins = new ArrayList<>();

    public static AfcPluginManager a() {
        return INSTANCE;
    }

    public synchronized void a(Object plugin) {
        if (plugin != null) {
            mPlugins.add(plugin);
        }
    }
}
