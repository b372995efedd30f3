package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the lyrical (rich text) JS API, registered with WindVane as "WVFishLyrical".
 */
public class WVFishLyricalPlugin extends WVApiPlugin {
}
