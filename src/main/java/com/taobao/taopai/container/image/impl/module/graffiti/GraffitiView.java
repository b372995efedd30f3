/*
 * Custom view that records finger strokes as segments and draws them. A touch sequence builds
 * mCurrentPath along with timed point samples. On lift these become a Segment with a copy of the
 * current paint, added to both the full list and the current-session list. resetCurrent removes
 * the session list, which is cleared on every intercept change, while undo pops from both lists.
 * restore rebuilds segments from a saved DrawingTrack. Touches are ignored while intercepting,
 * which is the initial state.
 */
package com.taobao.taopai.container.image.impl.module.graffiti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.NodeList;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.graphics.SolidColor;
import com.taobao.tixel.dom.shape.PathShape2D;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.canvas.CanvasMake;
import com.taobao.tixel.dom.v1.canvas.Paint2D;
import com.taobao.tixel.dom.v1.canvas.Path2D;

import java.util.ArrayList;
import java.util.List;

public class GraffitiView extends View{

    /**
     * The live brush, changed by setColor and restore. Each finished segment gets its own copy, so
     * later color changes leave earlier strokes as they were.
     */
    private Paint mPaint;
    private Path mCurrentPath = new Path();
    /**
     * While true, onTouchEvent returns false and nothing is drawn.
     */
    private boolean intercept = true;
    /**
     * All strokes in draw order; mCurrentSegments holds those added since the last setIntercept
     * call.
     */
    private List<Segment> mSegments = new ArrayList<>();
    private List<Segment> mCurrentSegments = new ArrayList<>();

    /**
     * Samples of the stroke in progress; each time is in milliseconds since downTime.
     */
    private List<Segment.PointAndTime> pointAndTimes = new ArrayList<>();
    private long downTime;

    public GraffitiView(Context context) {
        super(context);
        init();
    }

    public GraffitiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraffitiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(12);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Returns the live list rather than a copy, so callers see later strokes and removals.
     */
    public List<Segment> getSegments(){
        return mSegments;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Segment segment : mSegments){
            canvas.drawPath(segment.getPath(), segment.getPaint());
        }
        // The stroke in progress is drawn last, on top of the finished ones.
        canvas.drawPath(mCurrentPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!intercept) {
            // Coordinates are truncated to int for both the path and the samples.
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mCurrentPath.reset();
                    mCurrentPath.moveTo(x, y);
                    // Each stroke gets a new list, because the previous Segment keeps a reference
                    // to the old one.
                    pointAndTimes = new ArrayList<>();
                    downTime = event.getEventTime();
                    // The first sample has time 0. With a down event at time 1000 and a move at
                    // 1040, the move sample records 40.
                    pointAndTimes.add(new Segment.PointAndTime(new Point(x,y),0L));
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCurrentPath.lineTo(x, y);
                    postInvalidate();
                    pointAndTimes.add(new Segment.PointAndTime(new Point(x,y),event.getEventTime() - downTime));
                    break;
                case MotionEvent.ACTION_UP:
                    // The path is copied because mCurrentPath is reset and reused for the next
                    // stroke.
                    Path temp = new Path();
                    temp.addPath(mCurrentPath);
                    Segment segment = new Segment(new Paint(mPaint), temp);
                    segment.setPointAndTimes(pointAndTimes);
                    mSegments.add(segment);
                    mCurrentSegments.add(segment);
                    mCurrentPath.reset();
                    postInvalidate();
                    break;
            }
            // Returning true for the down event is what lets the view receive the following move
            // and up events.
            return true;
        }
        return false;
    }

    public void resetCurrent() {
        if (mCurrentSegments.isEmpty()){
            return;
        }
        // Segment does not override equals, so this removes these exact instances.
        mSegments.removeAll(mCurrentSegments);
        mCurrentSegments.clear();
        postInvalidate();
    }

    public void restore(DrawingTrack drawingTrack, CanvasMake canvas) {
        NodeList nodes = drawingTrack.getChildNodes();
        for (Node node : (NodeList<Node>) nodes) {
            if (node instanceof PathShape2D) {
                PathShape2D pathShape2D = (PathShape2D) node;
                Path2D path2D = pathShape2D.getPath();
                if (path2D == null) {
                    continue;
                }

                Paint2D stroke = pathShape2D.getStrokePaint();
                if (stroke instanceof SolidColor) {
                    // The color stays in mPaint afterwards, so new strokes continue in the last
                    // restored shape's color.
                    mPaint.setColor(((SolidColor) stroke).getColor());
                }

                Paint paint = new Paint(mPaint);

                // Points are stored as (x, y, time) triples
                float[] solidFloat = (float[]) path2D.getObjectProperty(PropertyId.timedPointArray);

                Path path = new Path();

                List<Segment.PointAndTime> pointAndTimes = new ArrayList<>();
                if (solidFloat != null && solidFloat.length > 0) {
                    int len = solidFloat.length / 3;
                    for (int i = 0; i < len; i++) {
                        if (i == 0) {
                            path.moveTo(solidFloat[i * 3], solidFloat[i * 3 + 1]);
                        } else {
                            path.lineTo(solidFloat[i * 3], solidFloat[i * 3 + 1]);
                        }
                        // The sample time comes from the third float of each triple, cast to long.
                        // Sample coordinates are truncated to int, while the path keeps the float
                        // values.
                        pointAndTimes.add(new Segment.PointAndTime(new Point((int)solidFloat[i*3],(int)solidFloat[i*3+1]),(long)solidFloat[i*3+2]));
                    }
                }

                Segment segment = new Segment(paint, path);
                segment.setPointAndTimes(pointAndTimes);
                mSegments.add(segment);
                // Restored strokes count as the current session until the next setIntercept call
                // clears it.
                mCurrentSegments.add(segment);
            }
        }

        postInvalidate();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * One stroke: a private paint copy and path used for drawing, plus the timed samples recorded
     * with it.
     */
    public static class Segment{
        public List<PointAndTime> pointAndTimes;
        public Paint paint;
        public Path path;

        public Segment(Paint paint, Path path) {
            this.paint = paint;
            this.path = path;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public void setPointAndTimes(List<PointAndTime> pointAndTimes) {
            this.pointAndTimes = pointAndTimes;
        }

        public List<PointAndTime> getPointAndTimes() {
            return pointAndTimes;
        }

        public Paint getPaint() {
            return paint;
        }

        public Path getPath() {
            return path;
        }

        public void setPaint(Paint paint) {
            this.paint = paint;
        }


        public static class PointAndTime{
            public Point point;
            public long time;

            public PointAndTime(Point point, long time) {
                this.point = point;
                this.time = time;
            }
        }
    }


    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
        // Clearing on every lock change starts a new session, so resetCurrent only removes strokes
        // added after this call.
        if (mCurrentSegments != null) {
            mCurrentSegments.clear();
        }
    }

    /**
     * Removes the newest stroke overall and the newest session stroke. Say stroke A came before
     * unlocking and B after: undo removes B from both lists. When the session list is empty, only
     * mSegments shrinks.
     */
    public void undo() {
        if (mSegments.isEmpty()){
            return;
        }
        mSegments.remove(mSegments.size()-1);
        if (!mCurrentSegments.isEmpty()){
            mCurrentSegments.remove(mCurrentSegments.size()-1);
        }
        postInvalidate();
    }
}
