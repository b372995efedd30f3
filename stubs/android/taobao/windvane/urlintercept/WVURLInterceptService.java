// Stand-in for the WindVane H5 container SDK, which can't be had: the
// interceptor of page urls.
package android.taobao.windvane.urlintercept;

public class WVURLInterceptService {

    private static volatile WVURLIntercepterDefault sIntercepter;

    public static void registerWVURLIntercepter(WVURLIntercepterDefault intercepter) {
        sIntercepter = intercepter;
    }
}
