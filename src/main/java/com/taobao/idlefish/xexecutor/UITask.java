package com.taobao.idlefish.xexecutor;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * A task for the main thread. Once ready, the ImmExecutor hands it to its UIExecutor.
 */
public class UITask<V> extends ImmTask<V> {
    final UIExecutor uiExecutor;

    UITask(TaskManager manager, Callable<V> callable, UIExecutor uiExecutor, long when, Set<String> groups) {
        super(manager, callable, when, 1000, null, groups);
        this.uiExecutor = uiExecutor;
    }
}
