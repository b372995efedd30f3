// Stand-in for the WindVane H5 container SDK, which can't be had: its debug tools, switched on by
// init().
package android.taobao.windvane.debug;

public class WVDebug {

    private static volatile boolean sInited;

    public static void init() {
        sInited = true;
    }
}
