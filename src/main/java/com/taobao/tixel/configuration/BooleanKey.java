/*
 * Configuration key for a boolean setting with a fixed default, built only through create.
 */
package com.taobao.tixel.configuration;

public class BooleanKey extends Key<Boolean>
{
    public final boolean defaultValue;

    private BooleanKey(String name, boolean defaultValue)
    {
        super(name);
        this.defaultValue = defaultValue;
    }

    static public BooleanKey create(String name, boolean defaultValue)
    {
        return new BooleanKey(name, defaultValue);
    }
}
