// Stand-in for the UT SDK's WindVane user-track plugin, which can't be had: the JS plugin pages use
// to send tracking events.
package com.ut.mini.core;

import android.taobao.windvane.jsbridge.WVApiPlugin;

public class WVUserTrack extends WVApiPlugin {
}
