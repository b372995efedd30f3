package com.taobao.idlefish.protocol.webview;

import com.taobao.idlefish.protocol.Protocol;

/**
 * The web container's scan-code plugin.
 */
public interface PScancodePlugin extends Protocol {

    /**
     * Registers the plugin with the web container.
     */
    void initScancodePlugin();
}
