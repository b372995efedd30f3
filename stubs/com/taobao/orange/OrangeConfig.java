// Stand-in for the Orange SDK's OrangeConfig (remote config). The config server can't be had: configs come
// from a local settings file, a JSON object of namespaces, {"namespace": {"key": "value"}}, named by the
// system property "orange.config.file" (a test sets it) or else the environment variable ORANGE_CONFIG_FILE
// (a run sets it; a program started by Maven inherits it).
// A key the file doesn't hold gives the caller's default. Both getInstance() and the SDK's short name a()
// return the one instance.
package com.taobao.orange;

import android.content.Context;

import java.util.Map;

public abstract class OrangeConfig {
    /** The system property that names the settings file. */
    public static final String SETTINGS_PROPERTY = "orange.config.file";
    /** The environment variable that names the settings file when the property is not set. */
    public static final String SETTINGS_ENV = "ORANGE_CONFIG_FILE";

    public static OrangeConfig getInstance() {
        return OrangeConfigLocal.getInstance();
    }

    public static OrangeConfig a() {
        return getInstance();
    }

    public abstract void init(Context context, OConfig config);

    public abstract String getConfig(String namespace, String key, String defaultValue);

    /** The namespace's configs, or null when the settings hold none for it. */
    public abstract Map<String, String> getConfigs(String namespace);

    public abstract void registerListener(String[] namespaces, OConfigListener listener, boolean append);

    public abstract void unregisterListener(String[] namespaces, OConfigListener listener);

    public abstract void setUserId(String userId);

    public abstract void enterBackground();

    public abstract void enterForeground();
}
