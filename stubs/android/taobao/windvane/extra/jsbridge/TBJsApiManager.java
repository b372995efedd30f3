// Stand-in for the WindVane H5 container SDK, which can't be had: registers its
// built-in JS APIs once.
package android.taobao.windvane.extra.jsbridge;

public class TBJsApiManager {

    private static volatile boolean sInited;

    public static void initJsApi() {
        sInited = true;
    }
}
