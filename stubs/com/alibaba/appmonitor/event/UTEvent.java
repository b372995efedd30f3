// Stand-in for the AppMonitor SDK's UTEvent: a pooled UT log line (page, event id, args).
package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.Reusable;

import java.util.HashMap;
import java.util.Map;

public class UTEvent implements Reusable {
    public String page;

    public int eventId;

    public String arg1;

    public String arg2;

    public String arg3;

    public Map<String, String> args = new HashMap<String, String>();

    @Override
    public void clean() {
        page = null;
        eventId = 0;
        arg1 = null;
        arg2 = null;
        arg3 = null;
        args.clear();
    }

    @Override
    public void fill(Object... args) {
        if (this.args == null) {
            this.args = new HashMap<String, String>();
        }
    }
}
