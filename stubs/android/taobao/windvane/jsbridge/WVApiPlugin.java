// Stand-in for the WindVane H5 container SDK, which can't be had: the base of a JS-bridge plugin,
// the class registered with WVPluginManager under the name pages call it by.
package android.taobao.windvane.jsbridge;

public class WVApiPlugin {
}
