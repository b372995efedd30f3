/*
 * Base for view layers that hold a context and a root view, with child-view lookups scoped to that
 * root.
 */
package com.taobao.taopai.custom.imp.defaultCustom.customizer.record.module.hub.layer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class BasicViewLayer {
    private Context mContext;
    private View mContentView;


    public BasicViewLayer(Context context, View contentView) {
        mContext = context;
        mContentView = contentView;
    }

    public <T extends View> T findViewById(int id) {
        return mContentView.findViewById(id);
    }

    public Activity getActivity() {
        // Throws ClassCastException unless the context passed to the constructor is an Activity.
        return (Activity) mContext;
    }

    public View getContentView() {
        return mContentView;
    }

    public Context getContext() {
        return mContext;
    }

}
