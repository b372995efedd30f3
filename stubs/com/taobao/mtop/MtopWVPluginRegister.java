// Stand-in for the mtop SDK's WindVane plugin register, which can't be had: registers the
// "MtopWVPlugin" JS plugin that lets pages call the API gateway.
package com.taobao.mtop;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVPluginManager;

public class MtopWVPluginRegister {

    public static class MtopWVPlugin extends WVApiPlugin {
    }

    public static void register() {
        WVPluginManager.registerPlugin("MtopWVPlugin", MtopWVPlugin.class);
    }
}
