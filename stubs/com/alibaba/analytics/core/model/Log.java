// Stand-in for the analytics SDK's Log: one UT log line as its field map.
package com.alibaba.analytics.core.model;

import java.util.HashMap;
import java.util.Map;

public class Log {
    public String page;
    public String eventId;
    public String arg1;
    public String arg2;
    public String arg3;
    public Map<String, String> args;
    public long time;

    public Log(String page, String eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        this.page = page;
        this.eventId = eventId;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        // copied: callers hand their pooled events back right after
        this.args = args == null ? new HashMap<String, String>() : new HashMap<String, String>(args);
        this.time = System.currentTimeMillis();
    }

    public Map<String, String> getFields() {
        Map<String, String> fields = new HashMap<String, String>(args);
        fields.put(LogField.PAGE.toString(), page);
        fields.put(LogField.EVENTID.toString(), eventId);
        fields.put(LogField.ARG1.toString(), arg1);
        fields.put(LogField.ARG2.toString(), arg2);
        fields.put(LogField.ARG3.toString(), arg3);
        fields.put(LogField.RECORD_TIMESTAMP.toString(), String.valueOf(time));
        return fields;
    }
}
