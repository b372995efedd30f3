package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for scanning a code from a page, registered with WindVane as "Scancode".
 */
public class WVScanCodePlugin extends WVApiPlugin {
}
