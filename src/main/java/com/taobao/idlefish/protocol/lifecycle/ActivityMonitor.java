/*
 * Listener interface with a single argument-free onDestroy hook.
 */
package com.taobao.idlefish.protocol.lifecycle;

public interface ActivityMonitor {

    void onDestroy();

}
