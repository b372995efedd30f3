package com.taobao.taopai.android.widget;

/**
 * A LayoutManager that places children by their margins (the children of a DelegateLayout carry
 * margin layout params).
 */
public abstract class AbstractMarginLayoutManager extends DelegateLayout.LayoutManager {
}
