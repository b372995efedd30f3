package com.idlefish.flutterbridge.flutterboost;

import com.taobao.weex.common.WXModule;

/**
 * Weex module for opening Flutter pages from Weex pages, registered as "XFlutterWeexModule".
 */
public class XFlutterWeexModule extends WXModule {
}
