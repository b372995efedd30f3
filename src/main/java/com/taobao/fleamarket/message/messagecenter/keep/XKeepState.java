package com.taobao.fleamarket.message.messagecenter.keep;

/**
 * An object whose updates are delivered by {@link XKeepStateCenter} no more often than its timeout.
 */
public class XKeepState {
    public final Object keepObject;
    public final int type;
    public final long timeoutMs;
    public final XKeepMode mode;
    long lastDeliverTime;
    boolean pending;

    XKeepState(Object keepObject, int type, long timeoutMs, XKeepMode mode) {
        this.keepObject = keepObject;
        this.type = type;
        this.timeoutMs = timeoutMs;
        this.mode = mode;
    }
}
