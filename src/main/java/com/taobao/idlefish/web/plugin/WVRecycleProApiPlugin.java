package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the recycling JS API, registered with WindVane as "WVRecycleProApi".
 */
public class WVRecycleProApiPlugin extends WVApiPlugin {
}
