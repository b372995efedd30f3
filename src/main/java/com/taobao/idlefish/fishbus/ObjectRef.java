package com.taobao.idlefish.fishbus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A registered object, held weakly; {@link #find} finds the ref of a registered object until it
 * is destroyed.
 */
class ObjectRef {
    private static final List<ObjectRef> REFS = new ArrayList<>();

    private final WeakReference<Object> target;
    /**
     * Local receivers get only what is sent in their own process.
     */
    final boolean local;

    ObjectRef(Object target, boolean local) {
        this.target = new WeakReference<>(target);
        this.local = local;
        synchronized (REFS) {
            REFS.add(this);
        }
    }

    static ObjectRef find(Object target) {
        synchronized (REFS) {
            for (ObjectRef ref : REFS) {
                if (ref.get() == target) {
                    return ref;
                }
            }
        }
        return null;
    }

    Object get() {
        return target.get();
    }

    void destory() {
        synchronized (REFS) {
            REFS.remove(this);
        }
        target.clear();
    }
}
