/*
 * Mutable holder of one event's page, id, three args and arg map.
 */
package com.taobao.idlefish.protocol.tbs;

import java.util.Map;

/**
 * 一条 UT 事件数据，分发给 {@link UtDataObserver}
 */
public class UtData {
    public String page;
    public int eventId;
    public String arg1;
    public String arg2;
    public String arg3;
    public Map<String, String> args;
    /**
     * 事件发生时间（毫秒）
     */
    public long timeStamp;
    /**
     * 命中配置的描述，仅 debug 包填写
     */
    public String desc;

    public UtData(String page, int eventId, String arg1, String arg2, String arg3, Map<String, String> args) {
        this.page = page;
        this.eventId = eventId;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.args = args;
        // Stamped from the wall clock when the object is built, not when it is dispatched; desc
        // stays null here.
        this.timeStamp = System.currentTimeMillis();
    }
}
