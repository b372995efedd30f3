/*
 * Describes the layout of a record: a Builder collects accessors (semantic, optional name, type,
 * count, byte offset) and a stride, and build flattens them into two caches. scache holds the
 * names by accessor index, and icache holds four ints per accessor. The static helpers search and
 * read these arrays, and ResourceView keeps the arrays to compute byte positions. An accessor is
 * known by its index in insertion order.
 */
package com.taobao.taopai.stage.content;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * A map descriptor
 */
public class ResourceLayout {
    private final String[] scache;
    private final int[] icache;
    private final int stride;
    private final Accessor[] accessors;

    ResourceLayout(Builder builder) {
        this.stride = builder.stride;

        final ArrayList<Accessor> list = builder.list;
        final int count = list.size();

        this.accessors = list.toArray(new Accessor[0]);

        // The slot for accessor i and field f is i*INDEX_MAX_USED + f; for example, accessor 1's
        // offset is icache[1*4 + 3] = icache[7].
        final int[] icache = new int[count * INDEX_MAX_USED];
        final String[] scache = new String[count];

        for (int i = 0; i < count; ++i) {
            final Accessor accessor = list.get(i);
            scache[i] = accessor.name;
            icache[i * INDEX_MAX_USED + INDEX_SEMANTIC] = accessor.semantic;
            icache[i * INDEX_MAX_USED + INDEX_COUNT] = accessor.count;
            icache[i * INDEX_MAX_USED + INDEX_TYPE] = accessor.type;
            icache[i * INDEX_MAX_USED + INDEX_OFFSET] = accessor.offset;
        }
        this.scache = scache;
        this.icache = icache;
    }

    static final int INDEX_SEMANTIC = 0;
    static final int INDEX_TYPE = 1;
    static final int INDEX_COUNT = 2;
    static final int INDEX_OFFSET = 3;
    static final int INDEX_MAX_USED = 4;

    /**
     * Linear search that returns the first match. Accessors added without a name hold null and
     * never match, because name.equals(null) is false.
     */
    static int findAccessorByName(@NonNull String[] cache, @NonNull String name) {
        for (int i = 0; i < cache.length; ++i) {
            if (name.equals(cache[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first accessor with this semantic, so a later duplicate is never found; returns
     * -1 when there is none.
     */
    static int findAccessorBySemantic(@NonNull int[] cache, int semantic) {
        for (int i = 0, count = cache.length / INDEX_MAX_USED; i < count; ++i) {
            if (semantic == cache[i * INDEX_MAX_USED + INDEX_SEMANTIC]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * No bounds check: accessor must be a valid index, and a -1 from a failed search throws
     * ArrayIndexOutOfBoundsException.
     */
    static int getOffset(int[] cache, int accessor) {
        return cache[accessor * INDEX_MAX_USED + INDEX_OFFSET];
    }


    static String getName(String[] cache, int accessor) {
        return cache[accessor];
    }

    static final class Accessor {
        public int semantic;
        public String name;
        public int type;
        public int count;
        public int offset;
    }

    /**
     * Returns the internal array itself, which every view built from this layout shares.
     */
    public int[] getIntegerCache() {
        return icache;
    }

    public int getStride() {
        return stride;
    }

    public String[] getStringCache() {
        return scache;
    }

    public static class Builder {
        final ArrayList<Accessor> list = new ArrayList<>();
        /**
         * Stays 0 unless setStride is called; with stride 0, every element maps to the same bytes.
         */
        int stride;

        public Builder setStride(int stride) {
            this.stride = stride;
            return this;
        }

        /**
         * Each of these helpers stores its first argument as the semantic, with type 0, count 1
         * (addTypedOffset takes the count) and no name, so these accessors can be found only by
         * semantic.
         */
        public Builder addSemanticOffset(int semantic, int offset) {
            return addAccessor(semantic, null, 0, 1, offset);
        }

        public Builder addSlotOffset(int index, int offset) {
            return addAccessor(index, null, 0, 1, offset);
        }

        public Builder addIndexOffset(int index, int offset) {
            return addAccessor(index, null, 0, 1, offset);
        }

        public Builder addIntegerOffset(int index, int offset) {
            return addAccessor(index, null, 0, 1, offset);
        }

        public Builder addTypedOffset(int semantic, int count, int offset) {
            return addAccessor(semantic, null, 0, count, offset);
        }

        public Builder addAccessor(int semantic, String name, int type, int count, int offset) {
            final Accessor accessor = new Accessor();
            accessor.semantic = semantic;
            accessor.name = name;
            accessor.type = type;
            accessor.count = count;
            accessor.offset = offset;
            this.list.add(accessor);
            return this;
        }

        public ResourceLayout build() {
            return new ResourceLayout(this);
        }
    }
}
