/*
 * Wraps a value with a thread-safe reference count and calls a Recycler whenever release drops the
 * count to zero or below.
 */
package com.taobao.taopai.ref;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

public class AtomicRefCounted<T> implements Provider<T>
{
    public interface Recycler<T> {
        public void recycle(AtomicRefCounted<T> box, int remains);
    }

    private final T value;

    private final Recycler<T> recycler;

    private final AtomicInteger refCount;

    public AtomicRefCounted(T value, Recycler<T> recycler) {
        this(value, recycler, 1);
    }

    /**
     * The two-argument constructor starts the count at 1, which is the creator's reference.
     */
    public AtomicRefCounted(T value, Recycler<T> recycler, int initialCount) {
        this.value = value;
        this.recycler = recycler;
        this.refCount = new AtomicInteger(initialCount);
    }

    public final AtomicRefCounted<T> retain() {
        refCount.incrementAndGet();
        return this;
    }

    @Override
    public final T get()
    {
        return value;
    }

    public final int getRefCount() {
        return refCount.get();
    }

    /**
     * Every release that lands at or below zero calls the recycler. Starting from 1, a release
     * gives 0 and recycle(box, 0); a second release gives -1 and recycle(box, -1).
     */
    public final void release() {
        final int refCount = this.refCount.decrementAndGet();
        if (refCount <= 0) {
            recycler.recycle(this, refCount);
        }
    }
}
