// Stand-in for UT's exposure TrackerFrameLayout: the frame UT wraps a page's content in to watch what is shown.
// On the page's disappearance it sends the exposure logs of the tagged views it holds.
package com.ut.mini.exposure;

import android.content.Context;
import android.widget.FrameLayout;

import com.ut.mini.UTAnalytics;

public class TrackerFrameLayout extends FrameLayout {
    public TrackerFrameLayout(Context context) {
        super(context);
    }

    public void onPageDisAppear() {
        UTAnalytics.getInstance().getDefaultTracker().refreshExposureData();
    }
}
