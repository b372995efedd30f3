package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the item detail JS API, registered with WindVane as "WVIdleFishDetailApi".
 */
public class WVIdleFishDetailPlugin extends WVApiPlugin {
}
