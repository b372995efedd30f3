/*
 * Gives each metric its own event. obtainEvent resolves a metric, from MetricRepo for STAT events
 * or from BalancedPool otherwise, and uses it as the key in a synchronized map. On a hit it
 * returns the mapped event; on a miss it polls a new event from the pool and stores it. clean
 * returns every mapped event to the pool and empties the map.
 */
package com.alibaba.appmonitor.model;

import com.alibaba.appmonitor.event.Event;
import com.alibaba.appmonitor.event.EventType;
import com.alibaba.appmonitor.pool.BalancedPool;
import com.alibaba.appmonitor.pool.Reusable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetricValueSet implements Reusable {

    private Map<Metric, Event> eventMap;

    {
        eventMap = Collections.synchronizedMap(new HashMap<Metric, Event>());
    }

    public Event obtainEvent(Integer eventType, String module, String monitorPoint, String extra,
                             Class<? extends Event> eventClz) {
        Metric metric = null;
        boolean metricFromPool = false;
        // A non-STAT call polls a fresh Metric filled with module, monitorPoint and extra, which
        // the map lookup matches by those three values.
        if (eventType == EventType.STAT.getEventId()) {
            metric = MetricRepo.getInstance().find(module, monitorPoint);
        } else {
            metric = BalancedPool.getInstance().poll(Metric.class, module, monitorPoint, extra);
            metricFromPool = true;
        }
        Event ret = null;
        if (metric != null) {
            // Example: two non-STAT calls with the same module, point and extra poll metrics M1
            // and M2; M1 becomes the key of a new event, and M2 finds that event and goes back to
            // the pool.
            if (eventMap.containsKey(metric)) {
                ret = eventMap.get(metric);
            } else {
                synchronized (MetricValueSet.class) {
                    ret = BalancedPool.getInstance().poll(eventClz, eventType, module, monitorPoint, extra);
                    eventMap.put(metric, ret);
                    // A pooled metric that became a map key must stay out of the pool, so it is
                    // not offered back.
                    metricFromPool = false;
                }
            }
            // 若之前从池中获取了Metric，操作之后应当还回去
            if (metricFromPool) {
                BalancedPool.getInstance().offer(metric);
            }
        }
        return ret;
    }

    @Override
    public void clean() {
        Collection<Event> values = eventMap.values();
        for (Event event : values) {
            BalancedPool.getInstance().offer(event);
        }
        eventMap.clear();
    }

    @Override
    public void fill(Object... args) {
        if (eventMap == null) {
            eventMap = Collections.synchronizedMap(new HashMap<Metric, Event>());
        }
    }

    public List<Event> getEvents() {
        // Returns a copy, so later changes to the map do not alter the list the caller holds.
        return new ArrayList<Event>(eventMap.values());
    }

}
