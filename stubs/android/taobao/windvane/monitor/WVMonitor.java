// Stand-in for the WindVane H5 container SDK, which can't be had: its performance monitor,
// started by init().
package android.taobao.windvane.monitor;

public class WVMonitor {

    private static volatile boolean sInited;

    public static void init() {
        sInited = true;
    }
}
