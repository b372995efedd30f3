/*
 * Configuration key for a string setting, with a default that may be null.
 */
package com.taobao.tixel.configuration;

import android.support.annotation.Nullable;

public class StringKey extends Key<String>
{
    @Nullable
    public final String defaultValue;

    private StringKey(String name, @Nullable String defaultValue)
    {
        super(name);
        this.defaultValue = defaultValue;
    }

    /**
     * The only factory, and it always leaves the default null.
     */
    static public StringKey create(String name)
    {
        return new StringKey(name, null);
    }
}
