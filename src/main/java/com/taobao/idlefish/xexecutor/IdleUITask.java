package com.taobao.idlefish.xexecutor;

import java.util.Set;
import java.util.concurrent.Callable;

/**
 * A task for the main thread once it has nothing else to do.
 */
public class IdleUITask extends XTask<Object> {
    final UIExecutor uiExecutor;

    IdleUITask(TaskManager manager, Callable<Object> callable, UIExecutor uiExecutor, long when, Set<String> groups) {
        super(manager, callable, when, 0, null, groups);
        this.uiExecutor = uiExecutor;
    }
}
