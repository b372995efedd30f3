// Stand-in for the BehaviR SDK (user behaviour rules engine): keeps the rule config it is given and
// records each committed behaviour event (tap, enter, leave, request) in order.
package com.taobao.android.behavir;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BehaviR {
    private static final BehaviR instance = new BehaviR();

    private final List<Event> events = new ArrayList<Event>();
    private String ruleConfig;
    private String ruleBizName;

    public static class Event {
        public final String type;
        public final String scene;
        public final String name;
        public final String bizId;
        public final Object page;
        public final List<String> params;

        Event(String type, String scene, String name, String bizId, Object page, String[] params) {
            this.type = type;
            this.scene = scene;
            this.name = name;
            this.bizId = bizId;
            this.page = page;
            this.params = params == null ? new ArrayList<String>() : Arrays.asList(params.clone());
        }
    }

    /** The SDK's short name for the shared instance. */
    public static BehaviR a() {
        return instance;
    }

    private synchronized void add(Event e) {
        events.add(e);
    }

    public void commitNewTap(String ctrlName, String args, String bizId, String[] params) {
        add(new Event("tap", null, ctrlName, bizId, args, params));
    }

    public void commitEnter(String scene, String bizId, Object page, String[] params) {
        add(new Event("enter", scene, null, bizId, page, params));
    }

    public void commitLeave(String scene, String bizId, Object page, String[] params) {
        add(new Event("leave", scene, null, bizId, page, params));
    }

    public void commitRequest(String scene, String name, String bizId, String[] params) {
        add(new Event("request", scene, name, bizId, null, params));
    }

    /** Sets the rule config (JSON) of the business bizName. */
    public synchronized void aE(String config, String bizName) {
        this.ruleConfig = config;
        this.ruleBizName = bizName;
    }

    public synchronized String getRuleConfig() {
        return ruleConfig;
    }

    public synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }
}
