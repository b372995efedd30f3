// Stand-in for the WindVane H5 container SDK, which can't be had: the config of its
// offline package apps.
package android.taobao.windvane.packageapp;

public class WVPackageAppConfig {
}
