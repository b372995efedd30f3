/*
 * Configuration key for an int setting with a fixed default, built only through create.
 */
package com.taobao.tixel.configuration;

public class IntegerKey extends Key<Integer>
{
    public final int defaultValue;

    private IntegerKey(String name, int defaultValue)
    {
        super(name);
        this.defaultValue = defaultValue;
    }

    static public IntegerKey create(String name, int defaultValue)
    {
        return new IntegerKey(name, defaultValue);
    }
}
