package com.taobao.idlefish.webview.poplayer;

import android.app.Activity;

/**
 * Stands for one fragment of an activity when pop layers are requested for it.
 */
public class WebViewPipeImpl {

    private final Activity mActivity;
    private final String mFragmentName;

    public WebViewPipeImpl(Activity activity, String fragmentName) {
        mActivity = activity;
        mFragmentName = fragmentName;
    }
}
