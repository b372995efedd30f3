/*
 * Lets callers add and remove ActivityMonitor listeners through one interface.
 */
package com.taobao.idlefish.protocol.net;

import com.taobao.idlefish.protocol.lifecycle.ActivityMonitor;

public interface IMonitor {
    public void registerActivityMonitors(ActivityMonitor monitor);

    public void unRegisterActivityMonitors(ActivityMonitor monitor);
}
