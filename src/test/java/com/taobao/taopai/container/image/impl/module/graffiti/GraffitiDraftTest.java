/*
 * Draws one stroke on a graffiti view by touch, stores its segments in a draft project, and reads
 * them back. The draft helper is given the view's segments and builds the project, after which the
 * stroke is a path shape in the track named draft_key_graffiti. restore rebuilds segments from
 * that track with the document's canvas factory, so the round trip has to keep coordinates,
 * relative times and stroke colour.
 */
package com.taobao.taopai.container.image.impl.module.graffiti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.taobao.taopai.business.draft.DraftHelperV2;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.graphics.SolidColor;
import com.taobao.tixel.dom.shape.PathShape2D;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.nle.DefaultProject;
import com.taobao.tixel.nle.ProjectCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GraffitiDraftTest {

    @Test
    public void strokesLandInTheDraftsDrawingTrackAndRestoreFromIt() {
        GraffitiView view = new GraffitiView(RuntimeEnvironment.getApplication());
        // Strokes are recorded only once interception is off; with the default setting these
        // touches would leave no segment.
        view.setIntercept(false);
        view.setColor(Color.GREEN);
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t, so point times come out relative to the DOWN: 0 for
        // (4, 6) and 30 for the MOVE at (14, 16).
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, 6, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 14, 16, 0));
        // The UP repeats the last point and adds none, which is why the path below holds two
        // points rather than three.
        view.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 14, 16, 0));

        DefaultProject project = new DefaultProject(null);
        DraftHelperV2 draft = new DraftHelperV2(project);
        draft.ensureElements(1);
        draft.addGraffitiSegments(view.getSegments());
        draft.buildProject();

        DrawingTrack track = (DrawingTrack) ProjectCompat.findNamedTrack(project.getRootTrack(), "draft_key_graffiti");
        assertEquals(1, track.getChildNodes().getLength());
        PathShape2D shape = (PathShape2D) track.getChildNodes().item(0);
        // Property 256 of the path holds flat x, y, time triples: (4, 6, 0) from the DOWN and (14,
        // 16, 30) from the MOVE.
        assertArrayEquals(new float[]{4, 6, 0, 14, 16, 30}, (float[]) shape.getPath().getObjectProperty(256), 0f);
        assertEquals(Color.GREEN, ((SolidColor) shape.getStrokePaint()).getColor());

        GraffitiView restored = new GraffitiView(RuntimeEnvironment.getApplication());
        restored.restore(track, project.getDocument().getFactory(com.taobao.tixel.dom.v1.canvas.CanvasMake.class));
        assertEquals(1, restored.getSegments().size());
        assertEquals(Color.GREEN, restored.getSegments().get(0).getPaint().getColor());
        // The second point keeps its 30 ms offset after the trip through the drawing track.
        assertEquals(30, restored.getSegments().get(0).getPointAndTimes().get(1).time);
    }
}
