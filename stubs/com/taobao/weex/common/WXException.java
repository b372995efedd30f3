// Stand-in for the Weex SDK, which can't be had (a page engine; no Weex page runs here): the
// error of a failed registration.
package com.taobao.weex.common;

public class WXException extends Exception {

    public WXException(String message) {
        super(message);
    }
}
