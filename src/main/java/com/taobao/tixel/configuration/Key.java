package com.taobao.tixel.configuration;

/**
 * A named configuration entry holding a value of type T; subclasses carry the default.
 */
public abstract class Key<T>
{
    public final String name;

    protected Key(String name)
    {
        this.name = name;
    }
}
