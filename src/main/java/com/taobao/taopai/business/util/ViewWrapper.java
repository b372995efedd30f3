package com.taobao.taopai.business.util;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A view a page asks for by purpose, built in the page's context.
 */
public class ViewWrapper {
    private final int layoutId;

    public ViewWrapper(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    public View getView(Context context) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
