/*
 * Protocol with one call that sends a named event with a map of data.
 */
package com.taobao.idlefish.protocol.notify;

import com.taobao.idlefish.protocol.Protocol;

import java.util.Map;

public interface PFlutterEvent extends Protocol{
    void sendEvent(String event, Map eventData);
}
