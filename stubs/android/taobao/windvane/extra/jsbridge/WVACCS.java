// Stand-in for the WindVane H5 container SDK, which can't be had: its ACCS (push channel)
// JS plugin.
package android.taobao.windvane.extra.jsbridge;

import android.taobao.windvane.jsbridge.WVApiPlugin;

public class WVACCS extends WVApiPlugin {
}
