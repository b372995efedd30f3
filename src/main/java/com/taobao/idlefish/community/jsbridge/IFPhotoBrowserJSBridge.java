package com.taobao.idlefish.community.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the community photo browser, registered with WindVane as "IFPhotoBrowserJSBridge".
 */
public class IFPhotoBrowserJSBridge extends WVApiPlugin {
}
