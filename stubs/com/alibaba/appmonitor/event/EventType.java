// Stand-in for the AppMonitor SDK's event types: each has its UT event id and the args key its
// aggregated data is logged under.
package com.alibaba.appmonitor.event;

public enum EventType {
    ALARM(1, "alarmData"),
    COUNTER(2, "counterData"),
    STAT(3, "statData");

    private final int eventId;

    private final String aggregateEventArgsKey;

    EventType(int eventId, String aggregateEventArgsKey) {
        this.eventId = eventId;
        this.aggregateEventArgsKey = aggregateEventArgsKey;
    }

    public int getEventId() {
        return eventId;
    }

    public String getAggregateEventArgsKey() {
        return aggregateEventArgsKey;
    }

    /** The type with this event id, or null. */
    public static EventType getEventType(int eventId) {
        for (EventType type : values()) {
            if (type.eventId == eventId) {
                return type;
            }
        }
        return null;
    }
}
