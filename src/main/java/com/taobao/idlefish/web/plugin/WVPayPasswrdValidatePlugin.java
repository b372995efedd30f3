package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;

/**
 * JS-bridge plugin for pay password validation from a page, registered with WindVane as "TBWVPayPasswrdValidateHandler".
 */
public class WVPayPasswrdValidatePlugin extends WVApiPlugin {
}
