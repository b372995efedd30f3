/*
 * Checks how the graffiti view turns touches into segments and how strokes restored from a drawing
 * track sit beside hand-drawn ones. Touches are ignored until interception is switched off. undo
 * removes a drawn segment. restore appends segments after the existing ones, and resetCurrent can
 * take them out again.
 */
package com.taobao.taopai.container.image.impl.module.graffiti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.taobao.tixel.dom.impl.shape.DefaultPathShape2D;
import com.taobao.tixel.dom.nle.impl.DefaultDrawingTrack;
import com.taobao.tixel.dom.nle.impl.canvas.AbstractPath;
import com.taobao.tixel.dom.nle.impl.canvas.DefaultCanvasMake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GraffitiViewTest {

    /**
     * Feeds a DOWN at the first pair, a MOVE for each later pair at down + 10 × i, where i is the
     * array index of its x, and an UP on the last pair at down + 100. For 1,1, 5,5, 9,9 the moves
     * land at 20 and 40 ms, and the UP adds no point of its own.
     */
    private static void stroke(GraffitiView view, long down, float... xy) {
        view.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.onTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.onTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void touchStrokesBecomeSegmentsOnlyWhileUnlocked() {
        GraffitiView view = new GraffitiView(RuntimeEnvironment.getApplication());
        long t = SystemClock.uptimeMillis();
        // Interception is on by default, so this stroke produces no segment.
        stroke(view, t, 1, 1, 5, 5);
        assertEquals(0, view.getSegments().size());

        view.setIntercept(false);
        stroke(view, t, 1, 1, 5, 5, 9, 9);
        GraffitiView.Segment segment = view.getSegments().get(0);
        // Three pairs give three points; the third is (9, 9) at offset 40, which is index 4 times
        // 10.
        assertEquals(3, segment.getPointAndTimes().size());
        assertEquals(9, segment.getPointAndTimes().get(2).point.x);
        assertEquals(40, segment.getPointAndTimes().get(2).time);

        view.undo();
        assertEquals(0, view.getSegments().size());
    }

    @Test
    public void drawingTrackStrokesRestoreAndCancelRemovesThem() {
        GraffitiView view = new GraffitiView(RuntimeEnvironment.getApplication());
        view.setIntercept(false);
        stroke(view, SystemClock.uptimeMillis(), 2, 2, 3, 3);
        view.setIntercept(true);

        DefaultCanvasMake canvas = new DefaultCanvasMake();
        DefaultPathShape2D shape = new DefaultPathShape2D();
        // Flat x, y, time triples: (10, 20) at 0 and (30, 40) at 25.
        shape.setPath((AbstractPath) canvas.fromTimedPointArrayToPath2D(new float[]{10, 20, 0, 30, 40, 25}));
        shape.setStrokePaint(canvas.newSolidColor(Color.BLUE));
        DefaultDrawingTrack track = new DefaultDrawingTrack();
        track.appendChild(shape);

        // The hand-drawn stroke stays at index 0 and the restored one follows it at index 1.
        view.restore(track, canvas);
        assertEquals(2, view.getSegments().size());
        GraffitiView.Segment restored = view.getSegments().get(1);
        assertEquals(Color.BLUE, restored.getPaint().getColor());
        assertEquals(30, restored.getPointAndTimes().get(1).point.x);
        assertEquals(25, restored.getPointAndTimes().get(1).time);

        // the restored strokes belong to the open editing round; cancel drops them, not the earlier one
        view.resetCurrent();
        assertEquals(1, view.getSegments().size());
        assertFalse(view.getSegments().contains(restored));
    }
}
