package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for audio playing for a page, registered with WindVane as "H5AudioPlayer".
 */
public class WVH5AudioPlayerPlugin extends WVApiPlugin {
}
