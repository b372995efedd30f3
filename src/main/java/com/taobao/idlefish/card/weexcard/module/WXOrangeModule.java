package com.taobao.idlefish.card.weexcard.module;

import com.taobao.weex.common.WXModule;

/**
 * Weex module for remote config reads from Weex pages, registered as "fishOrange".
 */
public class WXOrangeModule extends WXModule {
}
