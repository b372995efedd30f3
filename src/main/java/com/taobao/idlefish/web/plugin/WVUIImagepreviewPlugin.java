package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for image preview from a page, registered with WindVane as "WVUIImagepreview".
 */
public class WVUIImagepreviewPlugin extends WVApiPlugin {
}
