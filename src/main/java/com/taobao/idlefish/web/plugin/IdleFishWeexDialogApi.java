package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for dialogs for Weex and H5 pages, registered with WindVane as "IdleFishWeexDialogApi".
 */
public class IdleFishWeexDialogApi extends WVApiPlugin {
}
