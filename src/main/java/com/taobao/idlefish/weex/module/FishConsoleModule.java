package com.taobao.idlefish.weex.module;

import com.taobao.weex.common.WXModule;

/**
 * Weex module for native logging for Weex pages, registered as "nativeLog".
 */
public class FishConsoleModule extends WXModule {
}
