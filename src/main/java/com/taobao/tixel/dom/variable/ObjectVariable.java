/*
 * Holds a named value of any type; the value cannot be replaced once built.
 */
package com.taobao.tixel.dom.variable;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ObjectVariable<T> extends Variable
{
    private T value;

    private ObjectVariable(@Nullable String name, @NonNull T value) {
        super(name);
        this.value = value;
    }

    /**
     * The only way to construct one; name and value are stored as given.
     */
    public static <T> ObjectVariable<T> of(@NonNull String name, @Nullable T value) {
        return new ObjectVariable<>(name, value);
    }

    public T getValue() {
        return this.value;
    }
}
