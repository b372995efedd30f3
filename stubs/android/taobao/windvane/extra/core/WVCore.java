// Stand-in for the WindVane H5 container SDK, which can't be had: whether the UC web core is
// there. It isn't here: pages use the system WebView.
package android.taobao.windvane.extra.core;

public class WVCore {

    private static final WVCore INSTANCE = new WVCore();

    public static WVCore getInstance() {
        return INSTANCE;
    }

    public boolean isUCSupport() {
        return false;
    }
}
