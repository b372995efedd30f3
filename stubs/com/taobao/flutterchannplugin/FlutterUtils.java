// Stand-in for the Flutter channel plugin's FlutterUtils (com.taobao.flutterchannplugin): whether
// to set up the Flutter host, and setting it up. The host here is the FlutterMain stand-in, which
// needs no setup.
package com.taobao.flutterchannplugin;

import android.content.Context;

public class FlutterUtils {

    public static boolean shouldInitFlutter() {
        return true;
    }

    public static void initFlutter(Context context) {
    }
}
