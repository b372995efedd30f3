package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for swipeable image preview from a page, registered with WindVane as "WVSwipImagepreviewPlugin".
 */
public class WVSwipImagepreviewPlugin extends WVApiPlugin {
}
