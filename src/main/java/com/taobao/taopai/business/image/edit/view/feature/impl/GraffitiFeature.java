/*
 * Records finger-drawn strokes while the host view is in GRAFFITI mode and paints them over the
 * host after its children draw. A touch-down starts mCurrentPath and a fresh point list timed from
 * touch-down, moves extend both, and touch-up freezes a copy of the path with a snapshot of mPaint
 * into a Segment. Committed segments go into mSegments, which is drawn, and into mCurrentSegments,
 * which is what the listener, removeLastSegment and resetCurrent work on. loadTrack rebuilds
 * segments from a drawing track's flat x, y, time arrays. mPaint exists only after the
 * constructor(...) hook runs, so drawing, touch handling and setColor need that call first.
 */
package com.taobao.taopai.business.image.edit.view.feature.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.taobao.taopai.business.image.edit.view.FeatureGPUImageView;
import com.taobao.taopai.business.image.edit.view.feature.AbsFeature;
import com.taobao.taopai.business.image.edit.view.feature.CanvasCallback;
import com.taobao.taopai.business.image.edit.view.feature.TouchEventCallback;
import com.taobao.taopai.business.project.Project;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.graphics.SolidColor;
import com.taobao.tixel.dom.shape.PathShape2D;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.canvas.Paint2D;
import com.taobao.tixel.dom.v1.canvas.Path2D;

import java.util.ArrayList;
import java.util.List;

public class GraffitiFeature extends AbsFeature<FeatureGPUImageView> implements CanvasCallback, TouchEventCallback {

    /**
     * Template paint for the stroke in progress; each committed segment gets its own copy, so
     * later color changes leave finished strokes alone.
     */
    private Paint mPaint;
    private Path mCurrentPath;

    /**
     * All committed strokes in drawing order, later ones painted on top; getSegments hands out
     * this same list.
     */
    private List<Segment> mSegments = new ArrayList<Segment>();

    /**
     * Segments added by touch or loadTrack, and the list passed to the listener; reset() and
     * undo() edit only mSegments, so the two lists can hold different segments after those calls.
     */
    private List<Segment> mCurrentSegments;
    private OnSegmentChangeListener segmentChangeListener;
    /**
     * Event time of the last ACTION_DOWN in milliseconds; each recorded point stores its offset
     * from it.
     */
    private long downTime;
    /**
     * Replaced on every touch-down, so each finished segment keeps the list it was given and later
     * strokes do not add to it.
     */
    private List<Segment.PointAndTime> pointAndTimes;

    public interface OnSegmentChangeListener{
        void onSegmentChange(List<Segment> segments);
    }
    
    private void notifySegmentChange(List<Segment> segments){
        if (segmentChangeListener != null){
            segmentChangeListener.onSegmentChange(segments);
        }
    }
    
    public void setOnSegmentChangeListener(OnSegmentChangeListener l){
        segmentChangeListener=l;
    }

    public static class Segment{
        public Paint paint;
        public Path path;
        public List<PointAndTime> pointAndTimes;

        public Segment(Paint paint, Path path) {
            this.paint = paint;
            this.path = path;
        }

        public void setPath(Path path) {
            this.path = path;
        }
        public void setPointAndTimes(List<PointAndTime> list) {
            this.pointAndTimes = list;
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

        /**
         * One sampled touch position in whole view pixels, with milliseconds since touch-down, 0
         * for the first point.
         */
        public static class PointAndTime {
            public Point point;
            public long time;
            public PointAndTime(Point point, long time) {
                this.point = point;
                this.time = time;
            }
        }
    }

    public GraffitiFeature() {
        mCurrentPath = new Path();
        mCurrentSegments = new ArrayList<>();
        pointAndTimes=new ArrayList<>();
    }

    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyle) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(12);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void beforeDispatchDraw(Canvas canvas) {

    }

    /**
     * Committed segments are drawn first with their own paints, then the live path with the
     * current mPaint, so an unfinished stroke shows the color chosen now.
     */
    @Override
    public void afterDispatchDraw(Canvas canvas) {

        canvas.save();
        for (Segment segment : mSegments) {
            canvas.drawPath(segment.getPath(), segment.getPaint());
        }
        canvas.drawPath(mCurrentPath, mPaint);
        canvas.restore();
    }

    @Override
    public void beforeOnTouchEvent(MotionEvent ev) {

    }

    @Override
    public void afterOnTouchEvent(MotionEvent ev) {
        if (getHost().getMode() != FeatureGPUImageView.Mode.GRAFFITI) {
            return;
        }

        int tx = (int) ev.getX();
        int ty = (int) ev.getY();

        // getAction() is not masked, so a second finger's pointer-down and pointer-up events, as
        // well as cancel, fall to default and change nothing.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentPath.reset();
                mCurrentPath.moveTo(tx, ty);
                pointAndTimes=new ArrayList<>();
                // Example: a down at event time 1000 at (10, 20) records (10, 20, 0); a move at
                // 1016 to (14, 22) records (14, 22, 16).
                downTime=ev.getEventTime();
                pointAndTimes.add(new Segment.PointAndTime(new Point(tx, ty),0));
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentPath.lineTo(tx, ty);
                getHost().postInvalidate();
                pointAndTimes.add(new Segment.PointAndTime(new Point(tx, ty),ev.getEventTime()-downTime));
                break;
            case MotionEvent.ACTION_UP:
                // A copy is needed because mCurrentPath is reset below and reused for the next
                // stroke.
                Path path = new Path();
                path.addPath(mCurrentPath);

                // new Paint(mPaint) snapshots color and stroke settings, so a later setColor does
                // not recolor this segment.
                Segment segment = new Segment(new Paint(mPaint),path);
                segment.setPointAndTimes(pointAndTimes);

                mSegments.add(segment);
                mCurrentSegments.add(segment);
                notifySegmentChange(mCurrentSegments);

                mCurrentPath.reset();
                getHost().postInvalidate();
                break;
            default:
                break;
        }
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void reset() {
        mSegments.clear();
        getHost().postInvalidate();
    }

    /**
     * Drops the newest stroke from the drawn list only and sends no notification.
     */
    public void undo() {
        if (mSegments.isEmpty()) {
            return;
        }
        mSegments.remove(mSegments.size() - 1);
        getHost().postInvalidate();
    }

    public void confirm() {
    }

    /**
     * Removes the newest touch- or track-added segment and the same object from mSegments; Segment
     * does not override equals, so the match is by identity.
     */
    public void removeLastSegment(){
        if (mCurrentSegments.isEmpty()){
            return;
        }
        Segment last=mCurrentSegments.remove(mCurrentSegments.size()-1);
        mSegments.remove(last);
        getHost().postInvalidate();
        notifySegmentChange(mCurrentSegments);
    }

    /**
     * Removes every segment in mCurrentSegments from the drawn list, empties it and notifies with
     * the now empty list; returns quietly if nothing was added.
     */
    public void resetCurrent() {
        if (mCurrentSegments.isEmpty()) {
            return;
        }
        mSegments.removeAll(mCurrentSegments);
        mCurrentSegments.clear();
        getHost().postInvalidate();
        notifySegmentChange(mCurrentSegments);

    }

    public List<Segment> getSegments() {
        return mSegments;
    }

    /**
     * Only PathShape2D children with a non-null path become segments. A SolidColor stroke is
     * written into mPaint itself, so it also colors the following shapes and later touch strokes.
     * The listener is not notified.
     */
    public void loadTrack(Project project, DrawingTrack track) {
        for (Node n : track.getChildNodes()) {
            if (n instanceof PathShape2D) {
                PathShape2D s2d = (PathShape2D) n;
                Path2D p2d = s2d.getPath();
                if (p2d == null) {
                    continue;
                }

                Paint2D paint2D = s2d.getStrokePaint();
                if (paint2D instanceof SolidColor) {
                    mPaint.setColor(((SolidColor) paint2D).getColor());
                }

                Paint p = new Paint(mPaint);
                // The array holds x, y, time triples: [5, 6, 0, 8, 9, 30] yields moveTo(5, 6),
                // lineTo(8, 9) and times 0 and 30. Integer division drops an incomplete trailing
                // triple, and a null or empty array still adds a segment with an empty path.
                float[] points = (float[]) p2d.getObjectProperty(PropertyId.timedPointArray);
                Path path = new Path();//构造路径的点，所绘制的不再是原来的点，而是点线结构
                List<Segment.PointAndTime> list = new ArrayList<>();
                if (points != null && points.length > 0) {
                    for (int i = 0; i < points.length / 3; i++) {
                        if (i == 0) {
                            path.moveTo(points[i * 3], points[i * 3 + 1]);
                        } else {
                            path.lineTo(points[i * 3], points[i * 3 + 1]);
                        }
                        Segment.PointAndTime pt = new Segment.PointAndTime(new Point((int) (points[i * 3]), (int) (points[i * 3 + 1])), (long) points[i * 3 + 2]);
                        list.add(pt);
                    }
                }

                Segment seg = new Segment(p, path);
                seg.setPointAndTimes(list);
                mSegments.add(seg);
                mCurrentSegments.add(seg);
            }
        }
        getHost().postInvalidate();
    }
}
