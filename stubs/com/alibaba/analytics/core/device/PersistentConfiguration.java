// Stand-in for the analytics SDK's PersistentConfiguration: a named key/value store, kept in the
// app's SharedPreferences under dir/name.
package com.alibaba.analytics.core.device;

import android.content.Context;
import android.content.SharedPreferences;

public class PersistentConfiguration {
    private final SharedPreferences prefs;

    /** The two flags (secure store, shared across apps) have no meaning here. */
    public PersistentConfiguration(Context context, String dir, String name, boolean secure, boolean global) {
        prefs = context.getSharedPreferences(dir.replace('/', '_') + "_" + name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void commit() {
        // puts are applied as they are made
    }
}
