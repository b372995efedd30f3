package com.taobao.idlefish.card.weexcard;

import com.alibaba.aliweex.adapter.INavigationBarModuleAdapter;
import com.taobao.weex.common.WXModule;

/**
 * The navigation bar of Weex pages, registered as the "navigationBar" module.
 */
public class XYNavigationBarModuleAdapter extends WXModule implements INavigationBarModuleAdapter {
}
