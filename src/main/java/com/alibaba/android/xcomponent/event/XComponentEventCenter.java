/*
 * Routes named events to listeners through a thread-safe map from event name to a copy-on-write
 * list of listeners. registerEvent adds a listener to its name's list once, sendEvent hands the
 * data to each listener of that name in the order they were added, and unRegisterEvent takes one
 * listener out. Null names or listeners are ignored.
 */
package com.alibaba.android.xcomponent.event;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件中心实现类
 */
public class XComponentEventCenter implements IComponentEventCenter {
    /**
     * Keyed by event name; each list keeps its listeners in registration order.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<IComponentEventListener>> mEventMap = new ConcurrentHashMap<>();

    @Override
    public void registerEvent(String eventName, IComponentEventListener eventListenner) {
        if (eventName == null || eventListenner == null) {
            return;
        }

        CopyOnWriteArrayList<IComponentEventListener> list = mEventMap.get(eventName);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            // If another thread stored a list for this name first, that list is used instead, so
            // neither thread's listener is lost.
            CopyOnWriteArrayList<IComponentEventListener> existing = mEventMap.putIfAbsent(eventName, list);
            if (existing != null) {
                list = existing;
            }
        }

        // 最多只允许一次绑定
        int size = list.size();
        // Duplicates are judged by identity, so registering the same instance twice leaves one
        // entry.
        for (int i = 0; i < size; i++) {
            if (list.get(i) != null && list.get(i) == eventListenner) {
                return;
            }
        }

        list.add(eventListenner);
    }

    @Override
    public void sendEvent(String eventName, Object data) {
        if (eventName == null) {
            return;
        }

        // Scans all entries and compares keys, which reaches the same list a lookup by name would.
        for (Map.Entry<String, CopyOnWriteArrayList<IComponentEventListener>> entry : mEventMap.entrySet()){
            String event = entry.getKey();
            CopyOnWriteArrayList<IComponentEventListener> list = entry.getValue();
            if (eventName.equals(event)) {
                // The copy-on-write iterator walks a snapshot, so listeners added or removed
                // during dispatch do not change this round.
                for (IComponentEventListener callback : list) {
                    if (callback != null) {
                        try {
                            callback.onEvent(data);
                        } catch (Exception e) {
                            // The exception is printed and delivery goes on to the next listener.
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void unRegisterEvent(String eventName, IComponentEventListener eventListenner) {
        if (eventName == null || eventListenner == null) {
            return;
        }

        for (Map.Entry<String, CopyOnWriteArrayList<IComponentEventListener>> entry : mEventMap.entrySet()){
            String event = entry.getKey();
            CopyOnWriteArrayList<IComponentEventListener> list = entry.getValue();
            if (eventName.equals(event)) {
                // Removal matches by equals; the name's list stays in the map even when it becomes
                // empty.
                list.remove(eventListenner);
            }
        }
    }
}
