package com.taobao.idlefish.protocol.utils;

import com.taobao.idlefish.protocol.Protocol;

/**
 * Remote switches of the Xiaomi activation feature.
 */
public interface PHoneyConfig extends Protocol {

    /** Whether the feature is switched on. */
    boolean checkXiaomiActivate();

    /** Whether it is switched on for the page at url. */
    boolean checkXiaomiActivate(String url);

    /** Applies the switch to a title bar action; returns the object to use. */
    Object checkXiaomiActivate(Object obj);
}
