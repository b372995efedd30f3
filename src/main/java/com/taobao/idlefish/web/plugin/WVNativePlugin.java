package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for native app features for a page, registered with WindVane as "WVNative".
 */
public class WVNativePlugin extends WVApiPlugin {
}
