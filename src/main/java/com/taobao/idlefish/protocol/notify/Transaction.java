/*
 * Fluent request object for one bus operation. Callers chain the set* methods, then end with send,
 * post or register, which stamp the type and payload and pass the whole object to the BusProxy.
 * The flags and filter are plain public fields that the proxy reads, and this class only records
 * them. clearStickMsg and the unregister calls skip the stored state and forward straight to the
 * proxy.
 */
package com.taobao.idlefish.protocol.notify;

import android.app.Activity;

public class Transaction {
    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_SEND = 1;
    public static final int TYPE_REGISTER = 2;

    public int type = TYPE_UNKNOW;
    public String filter;
    public Object payload;
    private final BusProxy busProxy;
    public boolean ordered = false;
    public boolean broadcast = false;
    public boolean stick = false;
    public boolean local = false;
    public Activity activity;

    public Transaction(BusProxy busProxy) {
        this.busProxy = busProxy;
        // Every construction counts as user activity on the proxy, so a null proxy fails here with
        // NullPointerException.
        this.busProxy.onUserActive();
    }

    public Transaction setFilter(String filter) {
        this.filter = filter;
        return this;
    }

    public Transaction setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Transaction setSticky() {
        stick = true;
        return this;
    }

    public Transaction setOrdered() {
        this.ordered = true;
        return this;
    }

    public Transaction setBroadcast() {
        this.broadcast = true;
        return this;
    }

    public Transaction setLocal() {
        this.local = true;
        return this;
    }

    public void send(Object payload) {
        this.type = TYPE_SEND;
        this.payload = payload;
        busProxy.send(this);
    }

    /**
     * Sends the payload to the receivers that listen on the given filter.
     */
    public void post(String filter, Object payload) {
        // Same as setFilter then send, so the filter stays set on this object afterwards.
        setFilter(filter).send(payload);
    }

    public void register(Object payload) {
        this.type = TYPE_REGISTER;
        this.payload = payload;
        busProxy.register(this);
    }

    public void clearStickMsg(Class msgType) {
        busProxy.clearStickMsg(msgType);
    }

    public void unregister(Object target) {
        busProxy.unregisterByObject(target);
    }

    //取消注册filter的监听
    public void unregisterByFilter(String filter) {
        busProxy.unregisterByFilter(filter);
    }
}
