package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the base JS API, registered with WindVane as "Base".
 */
public class BasePlugin extends WVApiPlugin {
}
