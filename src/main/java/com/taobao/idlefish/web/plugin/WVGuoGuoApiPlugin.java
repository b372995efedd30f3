package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the parcel (GuoGuo) JS API, registered with WindVane as "WVGuoGuoApi".
 */
public class WVGuoGuoApiPlugin extends WVApiPlugin {
}
