/*
 * Builds PersistentConfiguration stores for analytics settings. Two static factories return a new
 * store on each call, named "Alvin3" and "UTCommon" in the global config directory. An instance
 * instead creates one "UTCommon" store in its own configDir on first use and keeps it cached until
 * release is called.
 */
package com.alibaba.analytics.core.device;

import android.content.Context;

import com.alibaba.analytics.utils.StringUtils;

public class HardConfig {
    private   Context               context                 = null;
    private   String                tag                     = null;
    private   String                configDir               = null;
	private   PersistentConfiguration persistentConfiguration = null;

	public HardConfig(Context app, String tag, String configDir)
	{
		this.context = app;
		this.tag = tag;
		this.configDir = configDir;

	}
	
    /**
     * Returns null without a context; no caching, so each call yields a separate store object.
     */
    public static PersistentConfiguration getAlvinConfiguration(Context app) {
        if (app != null) {
            return new PersistentConfiguration(app, Constants.GLOBAL_PERSISTENT_CONFIG_DIR, "Alvin3", false, true);
        }
        return null;
    }
    public static PersistentConfiguration getUtCommonConfiguration(Context app) {
        if (app != null) {
        	return new PersistentConfiguration(app, Constants.GLOBAL_PERSISTENT_CONFIG_DIR, "UTCommon", false, true);
        }
        return null;
    }
    /**
     * Returns the cached store if one exists; otherwise builds and caches one only when both
     * context and a non-empty configDir are present, else returns null without caching so a later
     * call retries.
     */
    public PersistentConfiguration getConfiguration(){
    	PersistentConfiguration configuration = null;
		if (persistentConfiguration != null) {
			configuration = persistentConfiguration;
		}
    	
		if (configuration != null) {
			return configuration;
		}
		
        if (context != null && !StringUtils.isEmpty(configDir)) {
        	persistentConfiguration = new PersistentConfiguration(context, configDir, "UTCommon", false, false);
            return persistentConfiguration;
        }
        return null;
    }
    /**
     * Dropping the cache makes the next getConfiguration build a fresh store.
     */
    public void release(){
		persistentConfiguration = null;
    }
}
