package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the weak network status for a page, registered with WindVane as "TBWeakNetStatus".
 */
public class TBWeakNetStatusPlugin extends WVApiPlugin {
}
