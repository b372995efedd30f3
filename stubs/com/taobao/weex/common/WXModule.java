// Stand-in for the Weex SDK, which can't be had (a page engine; no Weex page runs here): the
// base of a module pages call, bound to the page's instance.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
