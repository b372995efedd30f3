package com.taobao.idlefish.xexecutor;

/**
 * Told when an activity is destroyed; returns true if it was bound to that activity.
 */
public interface ActivityBindedListener {
    boolean onDestoryActivity(String className);
}
