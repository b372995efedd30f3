/*
 * Declares a running-state check and an initDate hook for implementers.
 */
package com.taobao.idlefish.basecommon.monitor;

public interface ActivityInterface {
    public boolean isRunning();

    public void initDate();

}
