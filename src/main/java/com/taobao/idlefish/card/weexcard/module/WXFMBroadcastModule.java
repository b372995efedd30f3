package com.taobao.idlefish.card.weexcard.module;

import com.taobao.weex.common.WXModule;

/**
 * Weex module for app broadcasts for Weex pages, registered as "fmBroadcast".
 */
public class WXFMBroadcastModule extends WXModule {
}
