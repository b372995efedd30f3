package com.taobao.idlefish.weex.module;

import com.taobao.weex.common.WXModule;

/**
 * Weex module for opening app pages from Weex pages, registered as "router".
 */
public class WXRouterModule extends WXModule {
}
