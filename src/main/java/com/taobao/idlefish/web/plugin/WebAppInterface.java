package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the web app interface, registered with WindVane as "WebAppInterface".
 */
public class WebAppInterface extends WVApiPlugin {
}
