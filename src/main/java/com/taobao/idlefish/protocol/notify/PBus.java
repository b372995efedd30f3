/*
 * Protocol that hands out a Transaction for sending or registering on the bus.
 */
package com.taobao.idlefish.protocol.notify;

import com.taobao.idlefish.protocol.Protocol;

public interface PBus extends Protocol {
    Transaction transact();
}
