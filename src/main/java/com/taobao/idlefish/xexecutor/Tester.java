package com.taobao.idlefish.xexecutor;

import android.content.Context;

/**
 * Checks offered on the debug panel; each public method is one.
 */
public class Tester {
    private final TaskManager taskManager;

    Tester(Context context, TaskManager taskManager) {
        this.taskManager = taskManager;
    }

    /** Tasks still waiting or running. */
    public int liveTaskCount() {
        return taskManager.liveTaskCount();
    }
}
