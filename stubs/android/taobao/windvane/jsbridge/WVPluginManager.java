// Stand-in for the WindVane H5 container SDK, which can't be had: the JS-bridge plugins by
// name.
package android.taobao.windvane.jsbridge;

import java.util.HashMap;
import java.util.Map;

public class WVPluginManager {

    private static final Map<String, Class<?>> PLUGINS = new HashMap<>();

    public static void registerPlugin(String name, Class<?> plugin) {
        registerPlugin(name, plugin, true);
    }

    public static synchronized void registerPlugin(String name, Class<?> plugin, boolean replace) {
        if (name == null || plugin == null || (!replace && PLUGINS.containsKey(name))) {
            return;
        }
        PLUGINS.put(name, plugin);
    }
}
