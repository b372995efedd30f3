/*
 * Wraps a source value of any type, delegating equality and hashing to that value when it is
 * non-null.
 */
package com.taobao.idlefish.protocol.image;

import java.io.File;

public class Source<T> {
    public T source;

    public Source(T source) {
        this.source = source;
    }

    @Override
    public boolean equals(Object o) {
        // If either side is null, the check falls back to identity, so two distinct Sources that
        // both wrap null are unequal.
        if (source == null || o == null) {
            return super.equals(o);
        }

        if (o instanceof Source) {
            return source.equals(((Source) o).source);
        } else {
            return super.equals(o);
        }
    }

    @Override
    public int hashCode() {
        // Matches equals: wrappers of equal non-null values hash alike, and null wrappers use the
        // identity hash.
        return (source != null) ? source.hashCode() : super.hashCode();
    }

    @Override
    public String toString() {

        String display;

        // Strings print as they are, Files as their absolute path and other values via toString;
        // null prints as "null".
        if (source != null && source instanceof String) {
            display = String.valueOf(source);
        } else if (source != null && source instanceof File) {
            display = ((File) source).getAbsolutePath();
        } else if (source != null) {
            display = source.toString();
        } else {
            display = null;
        }

        return "Source{" +
                "source=" + display +
                '}';
    }
}
