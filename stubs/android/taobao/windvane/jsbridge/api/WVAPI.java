// Stand-in for the WindVane H5 container SDK, which can't be had: setup() registers its
// built-in plugins.
package android.taobao.windvane.jsbridge.api;

public class WVAPI {

    private static volatile boolean sSetUp;

    public static void setup() {
        sSetUp = true;
    }
}
