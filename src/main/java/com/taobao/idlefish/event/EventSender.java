/*
 * Identifies an event's origin through a weak reference, so holding a sender does not keep the
 * origin object alive. It records the class and hash at construction, and compares senders by
 * value while both referents survive.
 */
package com.taobao.idlefish.event;

import java.lang.ref.WeakReference;

/**
 * EventSender represent an event originator, it will use WeakReference to reference its target.
 */
public class EventSender {
    private WeakReference<Object> ref;
    private Class<?> type;
    private int hash;

    public EventSender(Object obj) {
        this.ref = new WeakReference<>(obj);
        this.type = obj.getClass();
        // The hash is captured once and stays stable after the referent is collected.
        this.hash = obj.hashCode();
    }

    public Object get() {
        return ref.get();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof EventSender) {
            EventSender other = (EventSender) obj;
            Object a = ref.get();
            Object b = other.ref.get();

            // Senders match only with identical classes and both referents still alive, so two
            // senders whose objects were collected are never equal.
            return other.type == this.type
                    && a != null
                    && b != null
                    // value equal
                    && a.equals(b);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return hash;
    }

    public Class<?> getType() {
        return type;
    }
}
