/*
 * Drives a SeekLineLayout with synthetic touches to check that dragging its RangeSeekBar changes
 * the trimmed range. The layout is set up with initData, its bar is found in the view tree and
 * laid out across the screen width, and each drag is a down, move and up sequence. Progress is
 * then read back from the layout.
 */
package com.taobao.taopai.business.module.seekLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.taopai.business.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekLineLayoutTest {

    /**
     * Depth-first search that returns the first RangeSeekBar found, checking a view before its
     * children; it returns null when the tree holds none.
     */
    private static RangeSeekBar findBar(View view) {
        if (view instanceof RangeSeekBar) {
            return (RangeSeekBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RangeSeekBar bar = findBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    /**
     * All three events share one down time and y = 10; the move and the up both land on toX, so
     * the bar sees a single jump from fromX to toX.
     */
    private static void drag(View bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void dragsTrimRangeAndKeepsMinimumCut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.Theme_Taopai_Picker);
        SeekLineLayout layout = new SeekLineLayout(activity);
        activity.setContentView(layout);
        // a 30 s source in a 15 s window: the window is selected
        layout.initData(null, 30000, 15000, 0, 15000, 0, false);
        assertEquals(0, layout.getLeftProgress());
        assertEquals(15000, layout.getRightProgress());

        RangeSeekBar bar = findBar(layout);
        // the bar spans the screen, as in the page
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, 100);
        // The thumb is taken as 12 dp in pixels, and the track is taken to start one thumb in from
        // the left and to end one thumb short of the right edge.
        float thumb = 12 * activity.getResources().getDisplayMetrics().density;
        float barWidth = width - 2 * thumb;

        // the start thumb to a third of the window: 5 s
        drag(bar, thumb, thumb + barWidth / 3);
        // A third of the 15000 ms window is 5000 ms; the 20 ms tolerance allows for pixel rounding
        // in the position-to-time conversion.
        assertEquals(5000, layout.getLeftProgress(), 20);
        assertEquals(15000, layout.getRightProgress());

        // the end thumb dragged over the start stops 3 s after it
        drag(bar, thumb + barWidth, thumb);
        assertEquals(layout.getLeftProgress() + 3000, layout.getRightProgress(), 20);
        assertTrue(layout.getRightProgress() < 15000);
    }
}
