package com.taobao.idlefish.orm.db;

import com.taobao.idlefish.event.ThreadBus;

/**
 * The databases' thread and names.
 */
public class JDbUtil {

    /**
     * Runs the task on the database thread.
     */
    public static void post(Runnable task) {
        ThreadBus.post2(ThreadBus.Db, task);
    }

    public static String userDbName(long userId) {
        return "user_" + userId + ".db";
    }
}
