// Stand-in for the Weex SDK, which can't be had (a page engine; no Weex page runs here): one
// rendered page and the context it lives in.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
