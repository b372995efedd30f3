package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for the security component's JS API, registered with WindVane as "SecurityGuard".
 */
public class SecurityGuardBridge extends WVApiPlugin {
}
