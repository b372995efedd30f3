package com.taobao.idlefish.protocol.xexecutor;

/**
 * Handle of a posted task.
 */
public interface XFuture<V> {

    /**
     * Keeps the task from running if it has not started. Returns false if it already ran.
     */
    boolean cancel();
}
