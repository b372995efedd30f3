package com.taobao.taopai.business.view;

import android.view.View;

/**
 * A view that reports its size changes to one listener.
 */
public interface SizeChangedNotifier {

    interface Listener {
        void onSizeChanged(View view, int w, int h, int oldw, int oldh);
    }

    void setOnSizeChangedListener(Listener listener);
}
