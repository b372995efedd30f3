/*
 * Keeps one process-wide registry of observers, keyed by notification name, and delivers each
 * posted notification synchronously on the posting thread to the observers registered under that
 * name. Both static accessors return the same instance. The map is guarded by its own lock, and
 * posting works on a snapshot of the list, so observers may add or remove registrations while
 * being notified.
 */
package com.taobao.idlefish.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进程内的通知中心：按名字注册观察者，postNotification时依次通知
 */
public class NotificationCenter {

    private static final NotificationCenter sInstance = new NotificationCenter();

    private final Map<String, List<Observer>> mObservers = new HashMap<>();

    public static NotificationCenter getInstance() {
        return sInstance;
    }

    public static NotificationCenter defaultCenter() {
        return sInstance;
    }

    public Observer addObserver(String name, Observer observer) {
        if (name == null || observer == null) {
            return observer;
        }
        synchronized (mObservers) {
            List<Observer> list = mObservers.get(name);
            if (list == null) {
                list = new ArrayList<>();
                mObservers.put(name, list);
            }
            // An observer is kept at most once per name, so registering it twice does not double
            // its callbacks.
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
        return observer;
    }

    public void removeObserver(Observer observer) {
        synchronized (mObservers) {
            for (List<Observer> list : mObservers.values()) {
                list.remove(observer);
            }
        }
    }

    public void removeObservers(String name) {
        synchronized (mObservers) {
            mObservers.remove(name);
        }
    }

    public void postNotification(String name, Object obj) {
        List<Observer> copy;
        synchronized (mObservers) {
            List<Observer> list = mObservers.get(name);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Copying under the lock and calling the observers outside it keeps a slow or
            // re-entrant observer from holding the lock.
            copy = new ArrayList<>(list);
        }
        for (Observer observer : copy) {
            observer.onNotify(name, obj);
        }
    }
}
