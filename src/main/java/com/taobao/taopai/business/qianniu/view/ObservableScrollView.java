/*
 * ScrollView that forwards each scroll change to one optional ScrollCallback.
 */
package com.taobao.taopai.business.qianniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可观察的ScrollView
 */
public class ObservableScrollView extends ScrollView {
    private static final String TAG = "TPPlayer";
    /**
     * Null means scroll changes are not forwarded.
     */
    ScrollCallback callback;


    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the view's scroll position is already updated when the callback
        // reads it.
        super.onScrollChanged(l, t, oldl, oldt);
        if( callback != null){
            callback.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier callback, because only one is held. Passing null stops forwarding.
     */
    public void setCallback(ScrollCallback callback){
        this.callback =  callback;
    }

    /**
     * l and t are the new horizontal and vertical scroll offsets, and oldl and oldt are the
     * previous ones.
     */
    public interface ScrollCallback{
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
