// Stand-in for the analytics SDK's LogStoreMgr: keeps the logs waiting for upload, in order (no
// upload server here).
package com.alibaba.analytics.core.store;

import com.alibaba.analytics.core.model.Log;

import java.util.ArrayList;
import java.util.List;

public class LogStoreMgr {
    private static final LogStoreMgr instance = new LogStoreMgr();
    private static final int MAX_LOGS = 1000;

    private final List<Log> logs = new ArrayList<Log>();

    public static LogStoreMgr getInstance() {
        return instance;
    }

    public synchronized void add(Log log) {
        if (log == null) {
            return;
        }
        if (logs.size() >= MAX_LOGS) {
            logs.remove(0);
        }
        logs.add(log);
    }

    public synchronized List<Log> get(int max) {
        return new ArrayList<Log>(logs.subList(0, Math.min(max, logs.size())));
    }

    public synchronized int count() {
        return logs.size();
    }

    public synchronized void delete(List<Log> sent) {
        logs.removeAll(sent);
    }
}
