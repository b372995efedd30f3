/*
 * Holds one registration of the event bus: a weakly held target, the method to call, and its
 * thread id, priority and flag; receive calls the method with the intent and reports whether the
 * target still exists.
 */
package com.taobao.idlefish.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Binds an {@link EventIntent} to a method of its target. The type is the {@link ThreadBus} id the
 * method runs on (0: the dispatching thread); receivers are ordered by priority, highest first.
 */
public class EventReceiver {
    public static final Comparator<EventReceiver> COMPARATOR = new Comparator<EventReceiver>() {
        @Override
        public int compare(EventReceiver a, EventReceiver b) {
            // Higher priority first: priorities 5 and 1 put the 5 receiver ahead; ties fall back
            // to the target's identity hash, then to the method's text, so receivers compare equal
            // only when all three match.
            if (a.priority != b.priority) {
                return a.priority > b.priority ? -1 : 1;
            }
            if (a.targetHash != b.targetHash) {
                return a.targetHash < b.targetHash ? -1 : 1;
            }
            return a.method.toString().compareTo(b.method.toString());
        }
    };

    private final WeakReference<Object> target;
    private final int targetHash;
    private final Method method;
    private final int type;
    private final int priority;
    private final int flag;

    public EventReceiver(Object target, Method method, int type, int priority, int flag) {
        // Weak so that registering does not keep the target alive; the identity hash is taken now
        // because the target may be gone when comparing.
        this.target = new WeakReference<>(target);
        this.targetHash = System.identityHashCode(target);
        this.method = method;
        this.type = type;
        this.priority = priority;
        this.flag = flag;
    }

    public boolean isValid() {
        return target.get() != null && method != null;
    }

    /**
     * Returns false once the target is gone, so the list drops this receiver.
     */
    public boolean receive(final EventIntent intent) {
        final Object obj = target.get();
        if (obj == null || method == null) {
            return false;
        }
        Handler handler = type == ThreadBus.WhatEver ? null : ThreadBus.getHandler(type);
        // Calls directly when no handler applies or the caller is already on the handler's thread;
        // otherwise posts, so true is returned before the method has run.
        if (handler == null || Looper.myLooper() == handler.getLooper()) {
            invoke(obj, intent);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    invoke(obj, intent);
                }
            });
        }
        return true;
    }

    private void invoke(Object obj, EventIntent intent) {
        try {
            // setAccessible lets private handler methods be called; any failure, including an
            // exception from the method itself, is rethrown unchecked on the thread that invoked
            // it.
            method.setAccessible(true);
            method.invoke(obj, intent);
        } catch (Exception e) {
            throw new RuntimeException("event receiver failed: " + this, e);
        }
    }

    @Override
    public String toString() {
        return "EventReceiver{" + method + ", type=" + type + ", priority=" + priority + ", flag=" + flag + "}";
    }
}
