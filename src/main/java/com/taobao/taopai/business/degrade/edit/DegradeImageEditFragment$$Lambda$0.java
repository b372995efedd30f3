package com.taobao.taopai.business.degrade.edit;

import android.view.View;

/**
 * Navigation click listener that forwards every click to onNavigationClick of the given fragment.
 */
final /* synthetic */ class DegradeImageEditFragment$$Lambda$0 implements View.OnClickListener {
    private final DegradeImageEditFragment fragment;

    DegradeImageEditFragment$$Lambda$0(DegradeImageEditFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        this.fragment.onNavigationClick(view);
    }
}
