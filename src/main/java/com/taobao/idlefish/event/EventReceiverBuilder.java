package com.taobao.idlefish.event;

import java.lang.reflect.Method;

/**
 * Used for generate {@link EventReceiver}
 */
public class EventReceiverBuilder {
    // The recommended default priority of event receivers.
    public static final int DEFAULT_EVENT_RECEIVER_PRIORITY = 0;

    /**
     * Type, flag and target stay 0 or null unless set; priority starts at 0.
     */
    private int type;
    private int priority = DEFAULT_EVENT_RECEIVER_PRIORITY;
    private Object target;
    private Method method;
    private int flag;

    public static EventReceiverBuilder create() {
        return new EventReceiverBuilder();
    }

    /**
     * Fields are passed through without checks; each call builds a new receiver, so one builder
     * can produce several.
     */
    public EventReceiver build() {
        return new EventReceiver(target, method, type, priority, flag);
    }

    /**
     * Add flag info as extra info to the receiver bundle.
     */
    public EventReceiverBuilder setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    /**
     * Set the method which will be executed when event arrive.
     */
    public EventReceiverBuilder setMethod(Method method) {
        this.method = method;
        return this;
    }

    /**
     * Set priority, which will be used to sort the binding list, to decide the order of invoke method
     */
    public EventReceiverBuilder setPriority(int priority) {
        // The list is kept sorted by EventReceiver.COMPARATOR, which decides the order receivers
        // are called in.
        this.priority = priority;
        return this;
    }

    /**
     * set type, which will decide how the method will execute. see {@linkplain EventReceiver}
     */
    public EventReceiverBuilder setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * Set target, this must not be null, otherwise the receiver will not have effect
     */
    public EventReceiverBuilder setTarget(Object target) {
        this.target = target;
        return this;
    }
}
