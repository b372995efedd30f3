package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for device information for a page, registered with WindVane as "TBDeviceInfo".
 */
public class DeviceInfoPlugin extends WVApiPlugin {
}
