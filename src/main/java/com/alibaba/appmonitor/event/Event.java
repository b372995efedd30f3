/*
 * Base for reusable monitoring events. fill sets identity from positional arguments, updateTime
 * widens the begin/end window in seconds, toJSONObject writes the shared fields into a pooled JSON
 * object, and clean restores the starting values before reuse.
 */
package com.alibaba.appmonitor.event;

import com.alibaba.appmonitor.pool.BalancedPool;
import com.alibaba.appmonitor.pool.Reusable;
import com.alibaba.appmonitor.pool.ReuseJSONObject;
import com.alibaba.fastjson.JSONObject;

/**
 * 事件基类，子类事件会复写toJSONObject来附加更多事件数据
 */
public abstract class Event implements Reusable {
    /**
     * 事件数据中统计参数的key
     */
    protected final static String ARG_KEY = "arg";

    /**
     * 自定义事件编号ID
     */
    public int eventId;
    /**
     * 事件页面名称
     */
    public String module;
    /**
     * 事件监控点名称
     */
    public String monitorPoint;
    /**
     * 统计参数，事件统计维度
     */
    public String argument;
    /**
     * 事件开始时间，秒级
     */
    public long begin = Long.MAX_VALUE;
    /**
     * 事件结束时间，秒级
     */
    public long end = 0;

    /**
     * 获取事件数据对象
     *
     * @return JSONObject事件数据
     */
    public JSONObject toJSONObject() {

        // Subclasses append their own fields to this same pooled object.
        JSONObject eventJson = BalancedPool.getInstance().poll(ReuseJSONObject.class);
        eventJson.put("page", module);
        eventJson.put("monitorPoint", monitorPoint);
        eventJson.put("begin", begin);
        eventJson.put("end", end);
        if (argument != null) {
            eventJson.put(ARG_KEY, argument);
        }
        return eventJson;
    }

    /**
     * 实现Reusable接口，用于回收重用事件对象
     */
    @Override
    public void clean() {
        eventId = 0;
        module = null;
        monitorPoint = null;
        argument = null;
        // With begin at Long.MAX_VALUE and end at 0, the first updateTime after reuse sets both
        // bounds.
        begin = Long.MAX_VALUE;
        end = 0;
    }

    /**
     * 重新修改事件开始/结束时间戳
     */
    public void updateTime(Long time) {
        if (time == null) {
            time = System.currentTimeMillis() / 1000;
        }
        // Starting from the initial values, time 100 gives begin 100 and end 100; time 90 then
        // lowers begin to 90 and leaves end at 100.
        if (begin > time) {
            begin = time;
        }
        if (end < time) {
            end = time;
        }
    }

    /**
     * 实现Reusable自定义初始化事件接口
     */
    @Override
    public void fill(Object... args) {
        // Needs at least three args typed Integer, String, String, or a cast or index exception is
        // thrown.
        eventId = (Integer) args[0];
        module = (String) args[1];
        monitorPoint = (String) args[2];
        // A missing or null fourth arg leaves argument unchanged.
        if (args.length > 3 && args[3] != null) {
            argument = (String) args[3];
        }
    }

}
