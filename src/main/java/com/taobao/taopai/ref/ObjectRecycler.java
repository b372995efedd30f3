/*
 * Pools reference-counted boxes up to a fixed total. obtain reuses a box returned through recycle
 * or asks the Allocator for a new one. Because the allocator receives this recycler, a box's last
 * release routes back here. The callback signals when the pool goes from empty to holding a box.
 */
package com.taobao.taopai.ref;

import java.util.ArrayList;

public class ObjectRecycler<T, R extends AtomicRefCounted<T>> implements AtomicRefCounted.Recycler<T>
{
    public interface Allocator<T, R extends AtomicRefCounted<T>> {
        public R allocateObject(AtomicRefCounted.Recycler<T> recycler);
    }

    public interface OnObjectRecycledCallback {
        public void onObjectRecycled(ObjectRecycler<?, ?> recycler);
    }

    private final ArrayList<R> recycledObjects = new ArrayList<>();

    private final Allocator<T, R> allocator;

    private final OnObjectRecycledCallback callback;

    private final int capacity;

    /**
     * Counts boxes ever allocated and never decreases, so capacity caps pooled and in-use boxes
     * together.
     */
    private int count;

    public ObjectRecycler(int capacity, Allocator<T, R> allocator, OnObjectRecycledCallback callback) {
        this.capacity = capacity;
        this.allocator = allocator;
        this.callback = callback;
    }

    @PassRef
    public R obtain() {
        // The last pooled box is reused, and retain raises its count from 0 back to 1. When the
        // pool is empty and capacity is reached, null is returned.
        R box = null;
        synchronized (this) {
            if (!recycledObjects.isEmpty()) {
                final int lastIndex = recycledObjects.size() - 1;
                box = recycledObjects.remove(lastIndex);
                box.retain();
            }
            else if (count < capacity) {
                box = allocator.allocateObject(this);
                count += 1;
            }
        }
        return box;
    }

    @Override
    public void recycle(AtomicRefCounted<T> box, int remains)
    {
        boolean addObject;
        synchronized (this) {
            // A negative remainder means the box was released past zero; the release that reached
            // zero already added it, so it is skipped here.
            if (remains < 0) {
                return;
            }

            // The callback fires only on the empty-to-non-empty transition, and it runs after the
            // lock is released.
            addObject = recycledObjects.isEmpty();
            recycledObjects.add((R)box);
        }

        if (addObject) {
            callback.onObjectRecycled(this);
        }
    }
}
