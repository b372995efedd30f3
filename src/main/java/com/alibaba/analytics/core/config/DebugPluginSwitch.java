/*
 * Listens for key-value config changes and, when the "sw_plugin" key (any letter case) arrives
 * with a value that parses as true, turns on the debug plugin in Variables; this listener never
 * turns it off.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.core.Variables;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

@Deprecated
public class DebugPluginSwitch implements SystemConfigMgr.IKVChangeListener {

    public static final String KEY = "sw_plugin";

    @Override
    public void onChange(String key, String value) {
        if (KEY.equalsIgnoreCase(key)) {
            boolean swPlugin = false;
            try {
                // Boolean.parseBoolean gives true only for "true" in any case, so null or other
                // text leaves the switch as it is.
                swPlugin = Boolean.parseBoolean(value);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (swPlugin) {
                Variables.getInstance().enableDebugPlugin();
            }
        }
    }

}
