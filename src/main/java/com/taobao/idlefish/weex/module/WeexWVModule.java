package com.taobao.idlefish.weex.module;

import com.taobao.weex.common.WXModule;

/**
 * Weex module for WindVane JS APIs called from Weex pages, registered as "wxWindVane".
 */
public class WeexWVModule extends WXModule {
}
