/*
 * Back end a Transaction hands itself to for sending, registering, removing listeners and clearing
 * sticky messages.
 */
package com.taobao.idlefish.protocol.notify;

public interface BusProxy {
    void send(Transaction transaction);
    void register(Transaction transaction);
    void clearStickMsg(Class msgType);
    void unregisterByFilter(String filter);
    void unregisterByObject(Object target);
    void onUserActive();
}
