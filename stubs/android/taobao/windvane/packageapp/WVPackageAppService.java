// Stand-in for the WindVane H5 container SDK, which can't be had: where the offline
// package apps' config is registered.
package android.taobao.windvane.packageapp;

public class WVPackageAppService {

    private static volatile WVPackageAppConfig sConfig;

    public static void registerWvPackageAppConfig(WVPackageAppConfig config) {
        sConfig = config;
    }
}
