package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the app's general JS API, registered with WindVane as "WVIdleFishApi".
 */
public class WVIdleFishApiPlugin extends WVApiPlugin {
}
