/*
 * Carries the data of an event in two places, a positional list of values and a keyed map of
 * extras, with an int flag beside them. Readers get values by index or extras by key, cast to a
 * requested class. Bundles combine through merge, and the extras-on-first-put rule keeps the list
 * and the map linked.
 */
package com.taobao.idlefish.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bundle contain data to pass along with EventIntent
 */
public class EventBundle {
    public static final int EVENT_BUNDLE_FLAG_NONE = 0;

    private List<Object> events = new ArrayList<>();
    private Map<String, Object> extras = new HashMap<>();

    private int mFlag = EVENT_BUNDLE_FLAG_NONE;

    /**
     * Appends the other bundle's values after this one's, lets its extras override same keys, and
     * ORs the flags together.
     */
    public void merge(EventBundle bundle) {
        events.addAll(bundle.events);
        extras.putAll(bundle.extras);
        // merge the flag.
        mFlag |= bundle.mFlag;
    }

    public List<Object> getEvents() {
        return events;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void addValue(Object value) {
        events.add(value);
    }

    public void addValues(Object... values) {
        for (Object value : values) {
            events.add(value);
        }
    }

    public <T> T getValue(int index, Class<T> clazz) {
        // An index outside 0..size-1 yields null rather than an exception. A stored value of the
        // wrong class still makes cast throw ClassCastException.
        if (events.size() > index && index >= 0) {
            return clazz.cast(events.get(index));
        } else {
            return null;
        }
    }

    public boolean hasExtra(String key) {
        return extras.containsKey(key);
    }

    public <T> T getExtra(String key, Class<T> clazz) {
        Object object = getExtraValue(key);
        if (object != null) {
            return clazz.cast(object);
        } else {
            return null;
        }
    }

    public Object getExtraValue(String key) {
        return extras.get(key);
    }

    public void putExtra(String key, Object value) {
        // A key seen for the first time also appends its value to the positional list. A key that
        // already held a null value counts as new too. Replacing a non-null extra leaves the list
        // unchanged.
        Object oldValue = extras.put(key, value);
        if (oldValue == null) {
            addValue(value);
        }
    }
}
