// Stand-in for the WindVane H5 container SDK, which can't be had: the
// default interceptor of page urls; it leaves every url to the page.
package android.taobao.windvane.urlintercept;

public class WVURLIntercepterDefault {
}
