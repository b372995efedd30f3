// Stand-in for the UI kit's feature callbacks (com.taobao.uikit), which can't be had: a feature
// told before and after its host view lays out.
package com.taobao.uikit.feature.callback;

public interface LayoutCallback {
    void beforeOnLayout(boolean changed, int left, int top, int right, int bottom);

    void afterOnLayout(boolean changed, int left, int top, int right, int bottom);
}
