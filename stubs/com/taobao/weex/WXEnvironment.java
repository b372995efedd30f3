// Stand-in for the Weex SDK (a page engine), which can't be had: the SDK version the app reports.
package com.taobao.weex;

public class WXEnvironment {
    public static final String WXSDK_VERSION = "0.26.0";
}
