package com.taobao.idlefish.card.weexcard.module;

import com.taobao.weex.common.WXModule;

/**
 * Weex module for closing the page a Weex page is shown in, registered as "closePage".
 */
public class WXClosePageModule extends WXModule {
}
