package com.taobao.idlefish.event;

import com.taobao.idlefish.xframework.util.StringUtil;

/**
 * This class represents action of event intent, similar to the concept in Android system.
 */
public class EventAction {
    private final Object mAction;
    private final boolean sticky;

    public EventAction(Object action) {
        this(action, false);
    }

    public EventAction(Object action, boolean sticky) {
        this.mAction = action;
        this.sticky = sticky;
    }

    @SuppressWarnings("unchecked")
    public <T> T getAction() {
        // Unchecked cast: the caller picks T, and a wrong T fails with ClassCastException where
        // the result is used.
        return (T) mAction;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only the wrapped actions are compared, so the sticky flag takes no part in equality.
        return getAction().equals(((EventAction) o).getAction());
    }

    @Override
    public int hashCode() {
        // The hash comes from the wrapped action only, matching equals.
        return mAction == null ? 0 : mAction.hashCode();
    }

    @Override
    public String toString() {
        // class name + is sticky + object toString
        return StringUtil.concat(getClass(), "-", sticky, "-", mAction);
    }

    public boolean isSticky() {
        return sticky;
    }
}
