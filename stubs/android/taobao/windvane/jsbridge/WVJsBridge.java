// Stand-in for the WindVane H5 container SDK, which can't be had: the JS bridge, started
// once by init().
package android.taobao.windvane.jsbridge;

public class WVJsBridge {

    private static final WVJsBridge INSTANCE = new WVJsBridge();

    private volatile boolean mInited;

    public static WVJsBridge getInstance() {
        return INSTANCE;
    }

    public void init() {
        mInited = true;
    }
}
