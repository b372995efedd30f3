package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the event-processing (CEP) bridge, registered with WindVane as "OmegaCEPBridge".
 */
public class OmegaCEPBridgePlugin extends WVApiPlugin {
}
