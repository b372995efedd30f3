package com.taobao.idlefish.community.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for opening a community post, registered with WindVane as "IFOpenPostDetail4JSBridge".
 */
public class IFOpenPostDetail4JSBridge extends WVApiPlugin {
}
