// Stand-in for the Weex SDK, which can't be had (a page engine; no Weex page runs here): a page's
// function handed to native code, called back with data.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
