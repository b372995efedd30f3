/*
 * Protocol with a home preload call and a per-page pre-create signal.
 */
package com.taobao.idlefish.protocol.preload;

import com.taobao.idlefish.protocol.Protocol;

public interface PPreload extends Protocol {
    void preloadHome();
    void shouldSendPreCreateOverSignal(String pageName);
}
