package com.taobao.idlefish.card.weexcard.module;

import com.taobao.weex.common.WXModule;

/**
 * Weex module for API gateway requests from Weex pages, registered as "mtop".
 */
public class WXMtopModule extends WXModule {
}
