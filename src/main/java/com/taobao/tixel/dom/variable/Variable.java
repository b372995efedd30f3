/*
 * Base for variables, holding an optional name fixed at construction; the package-private
 * constructor limits subclasses to this package.
 */
package com.taobao.tixel.dom.variable;

import android.support.annotation.Nullable;

public abstract class Variable
{
    protected final String name;

    Variable(@Nullable String name) {
        this.name = name;
    }

    /**
     * Returns self only when it is non-null and named, otherwise null, so callers can filter out
     * unnamed variables.
     */
    public static <T extends Variable> T requireNamed(T self) {
        if (self == null || null == self.getName()) {
            return null;
        }
        return self;
    }

    public final String getName() {
        return name;
    }
}
