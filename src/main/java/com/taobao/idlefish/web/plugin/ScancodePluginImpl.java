/*
 * Registers the WindVane JS-bridge plugin class WVScanCodePlugin under the name "Scancode" when
 * initScancodePlugin is called, so web pages can reach it by that name.
 */
package com.taobao.idlefish.web.plugin;

import android.taobao.windvane.jsbridge.WVPluginManager;

import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.webview.PScancodePlugin;

/**
 * 扫码插件
 */
@FishModule(protocol = "com.taobao.idlefish.protocol.webview.PScancodePlugin")
public class ScancodePluginImpl implements PScancodePlugin {
    @Override
    public void initScancodePlugin() {
        WVPluginManager.registerPlugin("Scancode", WVScanCodePlugin.class);
    }
}
