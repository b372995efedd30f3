package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for comments from a page, registered with WindVane as "FishCommentJSBridge".
 */
public class FishCommentPlugin extends WVApiPlugin {
}
