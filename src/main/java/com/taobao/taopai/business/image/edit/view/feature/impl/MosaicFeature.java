/*
 * Lets the user brush pixelation onto the host's image while the host is in MOSAIC mode. A mosaic
 * copy of the whole image is built by filling square cells with each cell's top-left pixel color.
 * Strokes are painted into a mask bitmap, and the composite bitmap keeps the mosaic only where the
 * mask has alpha; afterDispatchDraw draws that composite over the host. The bitmaps are made
 * lazily on touch or loadTrack, afterSetBitmap supplies the source and drops the stale mosaic, and
 * onDetachedFromWindow recycles all four. mMosaicSegments is drawn, while mCurrentMosaicSegments
 * is reported to the listener.
 */
package com.taobao.taopai.business.image.edit.view.feature.impl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.view.FeatureGPUImageView;
import com.taobao.taopai.business.image.edit.view.feature.AbsFeature;
import com.taobao.taopai.business.image.edit.view.feature.BitmapCallback;
import com.taobao.taopai.business.image.edit.view.feature.CanvasCallback;
import com.taobao.taopai.business.image.edit.view.feature.LifecycleCallback;
import com.taobao.taopai.business.image.edit.view.feature.TouchEventCallback;
import com.taobao.taopai.business.project.Project;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.shape.PathShape2D;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.canvas.Path2D;

import java.util.ArrayList;
import java.util.List;

public class MosaicFeature extends AbsFeature<FeatureGPUImageView> implements CanvasCallback, BitmapCallback
    , TouchEventCallback, LifecycleCallback{

    /**
     * Source image from afterSetBitmap; generateMosaicBitmap may replace it with a copy scaled to
     * the host's width.
     */
    private Bitmap mBitmap;
    /**
     * Mosaic masked by the strokes, the same size as the mosaic, drawn at the view's origin.
     */
    private Bitmap mCompositeBitmap;
    private Bitmap mMosaicBitmap;
    /**
     * Stroke mask in view coordinates; it is kept and drawn on during a stroke and recycled after
     * each finishing update.
     */
    private Bitmap mTouchBitmap;

    private Paint mPaint;
    private Path mCurrentPath = new Path();
    private List<MosaicSegment> mMosaicSegments = new ArrayList<>();
    private List<MosaicSegment> mCurrentMosaicSegments = new ArrayList<>();
    private OnMosaicChangeListener mosaicChangeListener;

    private int mMosaicGridWidth;
    private long downTime;
    private List<MosaicSegment.PointAndTime> pointAndTimes=new ArrayList<>();

    public interface OnMosaicChangeListener{
        void onMosaicChange(List<MosaicSegment> segments);
    }

    private void notifyMosaicChange(List<MosaicSegment> segments){
        if (mosaicChangeListener != null){
            mosaicChangeListener.onMosaicChange(segments);
        }
    }

    public void setOnMosaicChangeListener(OnMosaicChangeListener l){
        mosaicChangeListener = l;
    }

    private boolean isBitmapRecycled(Bitmap bitmap){
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * Sized from mBitmap, which generateMosaicBitmap may rescale; afterOnTouchEvent therefore
     * builds the mosaic before calling this.
     */
    private Bitmap genCompositeBitmap() {
        if (isBitmapRecycled(mCompositeBitmap)) {
            mCompositeBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Config.ARGB_8888);
        }
        return mCompositeBitmap;
    }

    private Bitmap genMosaicBitmap() {
        if (isBitmapRecycled(mMosaicBitmap)) {
            mMosaicBitmap = generateMosaicBitmap();
        }
        return mMosaicBitmap;
    }

    /**
     * Returns null when the host has no size yet, there is no usable source, or memory runs out;
     * callers treat null as not ready.
     */
    private Bitmap generateMosaicBitmap() {
        Bitmap bitmap = null;
        try{
            int w = getHost().getWidth();
            int h = getHost().getHeight();
            if ((w <= 0 || h <= 0) || (mBitmap == null || isBitmapRecycled(mBitmap))){
                return bitmap;
            }
            // The source is scaled so its width equals the host width, letting view touch
            // coordinates address its pixels directly; a 540-pixel-wide image in a 1080-pixel view
            // gets ratio 2 and is replaced by a 1080-wide copy.
            float ratio = (w*1.0f)/(mBitmap.getWidth());
            if (ratio != 1){
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0 , mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
            }

            int bitmapWidth = mBitmap.getWidth();
            int bitmapHeight = mBitmap.getHeight();
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint vPaint = new Paint();
            vPaint.setAntiAlias(true);
            // Example: 1080 by 1000 pixels with 40-pixel cells gives 27 columns and 25 rows; a
            // height of 1010 gives 26 rows, the last only 10 pixels tall after the clamp below.
            int gridCountX = (int)Math.ceil(bitmapWidth*1.0f/mMosaicGridWidth);
            int gridCountY = (int) Math.ceil(bitmapHeight * 1.0f / mMosaicGridWidth);
            for (int i = 0; i < gridCountX; i++) {
                for (int j = 0; j < gridCountY; j++) {
                    int startX = i * mMosaicGridWidth;
                    int startY = j * mMosaicGridWidth;
                    int endX = startX + mMosaicGridWidth;
                    endX = endX > bitmapWidth ? bitmapWidth : endX;
                    int endY = startY + mMosaicGridWidth;
                    endY = endY > bitmapHeight ? bitmapHeight : endY;

                    // Each cell takes the single pixel at its top-left corner; because of the
                    // ceil, startX and startY always lie inside the image even when the cell is
                    // clipped.
                    int color = mBitmap.getPixel(startX, startY);

                    Rect rect = new Rect(startX, startY, endX, endY);
                    vPaint.setColor(color);
                    canvas.drawRect(rect, vPaint);
                }
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Rebuilds the composite from all committed segments plus the stroke in progress; does nothing
     * until a mosaic exists.
     */
    private void updateMosaic(boolean isUp) {
        if (isBitmapRecycled(mMosaicBitmap)) {
            return;
        }

        if (isBitmapRecycled(mTouchBitmap)) {
            mTouchBitmap = Bitmap.createBitmap(mMosaicBitmap.getWidth(), mMosaicBitmap.getHeight(), Config.ARGB_8888);
        }

        // The mask is drawn on without clearing, which suffices while a stroke only grows; isUp
        // recycles it so the next call starts from a blank bitmap, which is how undo and removal
        // drop strokes from the mask.
        Canvas touchCanvas = new Canvas(mTouchBitmap);
        for (MosaicSegment s : mMosaicSegments) {
            touchCanvas.drawPath(s.path, s.paint);
        }
        touchCanvas.drawPath(mCurrentPath, mPaint);

        genCompositeBitmap();
        genMosaicBitmap();

        touchCanvas.setBitmap(mCompositeBitmap);
        // Clears the composite to transparent so removed strokes do not linger from the previous
        // pass.
        touchCanvas.drawARGB(0, 0, 0, 0);

        touchCanvas.drawBitmap(mMosaicBitmap, 0, 0, mPaint);
        // DST_IN keeps the mosaic pixels scaled by the mask's alpha, so only stroked areas stay
        // visible; the blue stroke color matters only through its opaque alpha.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        touchCanvas.drawBitmap(mTouchBitmap, 0, 0, mPaint);
        // Clearing the xfermode restores mPaint for stroke drawing and for the copies taken on
        // touch-up.
        mPaint.setXfermode(null);
        touchCanvas.save();
        if (isUp) {
            mTouchBitmap.recycle();
            mTouchBitmap = null;
        }
    }

    /**
     * Stroke width and cell size come from dimension resources; CornerPathEffect(10) rounds the
     * corners of the touch polyline.
     */
    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyle) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setPathEffect(new CornerPathEffect(10));

        Resources res = context.getResources();
        int touchSize = res.getDimensionPixelSize(R.dimen.taopai_mosaic_default_touch_stroke_width);
        mPaint.setStrokeWidth(touchSize);
        mPaint.setColor(Color.BLUE);

        mMosaicGridWidth = res.getDimensionPixelSize(R.dimen.taopai_mosaic_default_grid_width);
    }

    @Override
    public void beforeDispatchDraw(Canvas canvas) {

    }

    @Override
    public void afterDispatchDraw(Canvas canvas) {
        if (!isBitmapRecycled(mCompositeBitmap)) {
            canvas.drawBitmap(mCompositeBitmap, 0, 0, null);
        }
    }

    @Override
    public void beforeOnTouchEvent(MotionEvent ev) {

    }

    @Override
    public void afterOnTouchEvent(MotionEvent ev) {
        if (getHost().getMode() != FeatureGPUImageView.Mode.MOSAIC) {
            return;
        }

        // Both bitmaps are ensured before any event, mosaic first so the composite is sized from
        // the scaled source.
        genMosaicBitmap();
        genCompositeBitmap();

        int tx = (int) ev.getX();
        int ty = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentPath.reset();
                mCurrentPath.moveTo(tx, ty);
                pointAndTimes=new ArrayList<>();
                downTime=ev.getEventTime();
                pointAndTimes.add(new MosaicSegment.PointAndTime(new Point(tx, ty),0));
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentPath.lineTo(tx, ty);
                pointAndTimes.add(new MosaicSegment.PointAndTime(new Point(tx, ty),ev.getEventTime()-downTime));
                updateMosaic(false);
                getHost().postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                Path path = new Path();
                path.addPath(mCurrentPath);

                // The segment gets a copy of mPaint, so a later setStrokeWidth or loadTrack leaves
                // its width unchanged.
                MosaicSegment segment = new MosaicSegment(path, new Paint(mPaint));
                segment.setPointAndTimes(pointAndTimes);

                mMosaicSegments.add(segment);
                mCurrentMosaicSegments.add(segment);
                notifyMosaicChange(mCurrentMosaicSegments);

                mCurrentPath.reset();
                updateMosaic(true);
                getHost().postInvalidate();
                break;
            // A cancelled stroke leaves no segment: the mask is discarded and rebuilt from
            // committed segments only.
            case MotionEvent.ACTION_CANCEL:
                mCurrentPath.reset();
                if (mTouchBitmap != null) {
                    mTouchBitmap.recycle();
                    mTouchBitmap = null;
                }
                updateMosaic(true);
                getHost().postInvalidate();
                break;
            default:
                break;
        }
    }

    public void setStrokeWidth(int width) {
        mPaint.setStrokeWidth(width);
    }

    /**
     * Clears only mMosaicSegments and recycles the composite, which is recreated blank on the next
     * touch; mCurrentMosaicSegments and the listener are left alone.
     */
    public void reset() {
        mMosaicSegments.clear();

        if (mCompositeBitmap != null) {
            mCompositeBitmap.recycle();
            mCompositeBitmap = null;
        }
        getHost().postInvalidate();
    }

    /**
     * Removes the newest committed segment from both lists, rebuilds the mask from what remains
     * and notifies.
     */
    public void undo() {
        if (mMosaicSegments.isEmpty()) {
            return;
        }
        MosaicSegment removed = mMosaicSegments.remove(mMosaicSegments.size() - 1);
        mCurrentMosaicSegments.remove(removed);
        updateMosaic(true);
        getHost().postInvalidate();
        notifyMosaicChange(mCurrentMosaicSegments);
    }

    public void resetCurrent() {
        if (mCurrentMosaicSegments.isEmpty()) {
            return;
        }
        mMosaicSegments.removeAll(mCurrentMosaicSegments);
        mCurrentMosaicSegments.clear();
        updateMosaic(true);
        getHost().postInvalidate();
        notifyMosaicChange(mCurrentMosaicSegments);
    }

    public void confirm() {
    }

    /**
     * Works from the end of mCurrentMosaicSegments; the segment is found in mMosaicSegments by
     * identity, since MosaicSegment does not override equals.
     */
    public void removeLastSegment(){
        if (mCurrentMosaicSegments.isEmpty()){
            return;
        }
        MosaicSegment lastSegment = mCurrentMosaicSegments.remove(mCurrentMosaicSegments.size()-1);
        mMosaicSegments.remove(lastSegment);

        updateMosaic(true);
        getHost().postInvalidate();
        notifyMosaicChange(mCurrentMosaicSegments);
    }

    public List<MosaicSegment> getSegments() {
        return mMosaicSegments;
    }

    /**
     * Returns null when nothing is committed, so callers can tell there is no mosaic to apply;
     * otherwise the live composite itself.
     */
    public Bitmap getCompositeBitmap() {
        return mMosaicSegments.isEmpty()?null:mCompositeBitmap;
    }

    /**
     * Dropping the mosaic makes the next genMosaicBitmap rebuild it from the new source; the
     * composite is kept with its existing size.
     */
    @Override
    public void afterSetBitmap(Bitmap bitmap) {
        mBitmap = bitmap;

        if (mMosaicBitmap != null) {
            mMosaicBitmap.recycle();
            mMosaicBitmap = null;
        }
    }

    public static class MosaicSegment {
        public Path path;
        public Paint paint;
        public List<PointAndTime> pointAndTimes;

        public MosaicSegment(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }

        public void setPointAndTimes(List<PointAndTime> list) {
            this.pointAndTimes = list;
        }

        public List<PointAndTime> getPointAndTimes() {
            return pointAndTimes;
        }

        public static class PointAndTime {
            public Point point;
            public long time;
            public PointAndTime(Point point, long time) {
                this.point = point;
                this.time = time;
            }
        }
    }

    /**
     * Each PathShape2D's stroke width is written into mPaint, so it carries over to later shapes
     * and touch strokes. Points decode as x, y, time triples, with an incomplete trailing triple
     * dropped.
     */
    public void loadTrack(Project project, DrawingTrack track) {
        for (Node n : track.getChildNodes()) {
            if (n instanceof PathShape2D) {
                PathShape2D s2d = (PathShape2D) n;
                mPaint.setStrokeWidth(s2d.getStrokeWidth());

                Path2D p2d = s2d.getPath();
                float[] points = (float[]) p2d.getObjectProperty(PropertyId.timedPointArray);

                Paint p = new Paint(mPaint);
                Path path = new Path();//构造路径的点，所绘制的不再是原来的点，而是点线结构
                List<MosaicSegment.PointAndTime> list = new ArrayList<>();
                if (points != null && points.length > 0) {
                    for (int i = 0; i < points.length / 3; i++) {
                        if (i == 0) {
                            path.moveTo(points[i * 3], points[i * 3 + 1]);
                        } else {
                            path.lineTo(points[i * 3], points[i * 3 + 1]);
                        }
                        MosaicSegment.PointAndTime pt = new MosaicSegment.PointAndTime(new Point((int) (points[i * 3]), (int) (points[i * 3 + 1])), (long) points[i * 3 + 2]);
                        list.add(pt);

                    }
                }
                MosaicSegment seg = new MosaicSegment(path, p);
                seg.setPointAndTimes(list);
                mMosaicSegments.add(seg);
                mCurrentMosaicSegments.add(seg);
            }
        }

        // The composite is only created once a mosaic exists, so mBitmap already has its scaled
        // size; if the host is not laid out yet, updateMosaic returns early and the loaded strokes
        // show on the next stroke update. The listener is not notified.
        if (isBitmapRecycled(mMosaicBitmap)) {
            mMosaicBitmap = generateMosaicBitmap();
        }
        if (isBitmapRecycled(mCompositeBitmap) && !isBitmapRecycled(mMosaicBitmap)) {
            mCompositeBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Config.ARGB_8888);
        }
        updateMosaic(true);
        getHost().postInvalidate();
    }

    @Override
    public void onAttachedToWindow() {

    }

    /**
     * mBitmap is recycled as well, whether it is the bitmap from afterSetBitmap or its scaled
     * copy, so no mosaic can be built until afterSetBitmap supplies a new source.
     */
    @Override
    public void onDetachedFromWindow() {
        if (mMosaicBitmap != null) {
            mMosaicBitmap.recycle();
            mMosaicBitmap = null;
        }
        if (mCompositeBitmap != null) {
            mCompositeBitmap.recycle();
            mCompositeBitmap = null;
        }
        if (mTouchBitmap != null) {
            mTouchBitmap.recycle();
            mTouchBitmap = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
