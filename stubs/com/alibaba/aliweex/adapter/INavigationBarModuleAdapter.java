// Stand-in for AliWeex (the Weex SDK's app layer), which can't be had: the adapter that draws a
// Weex page's navigation bar.
package com.alibaba.aliweex.adapter;

public interface INavigationBarModuleAdapter {
}
