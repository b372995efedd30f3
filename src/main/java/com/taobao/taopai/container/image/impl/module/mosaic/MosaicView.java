/*
 * Lets the user smear a pixelated copy of a loaded image with finger strokes, and shows the mosaic
 * only where strokes have passed. setImagePath loads the source asynchronously. When first needed,
 * that image is scaled to the view width and reduced to flat grid cells, forming the mosaic layer.
 * Each stroke is kept as a path, a paint copy and timed points; updateMosaic paints every stored
 * path plus the live one into a touch mask and keeps the mosaic only under that mask, producing
 * the composite that onDraw blits. Touch is ignored until setIntercept(false), and a restore call
 * made before the image has loaded waits for setImagePath's callback.
 */
package com.taobao.taopai.container.image.impl.module.mosaic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.adaptive.image.ImageOptions;
import com.taobao.taopai.business.image.external.BitmapSize;
import com.taobao.taopai.business.image.util.BitmapSizeUtil;
import com.taobao.taopai.embed.ImageSupport;
import com.taobao.tixel.dom.Node;
import com.taobao.tixel.dom.PropertyId;
import com.taobao.tixel.dom.shape.PathShape2D;
import com.taobao.tixel.dom.v1.DrawingTrack;
import com.taobao.tixel.dom.v1.canvas.CanvasMake;

import java.util.ArrayList;
import java.util.List;

public class MosaicView extends View {

    /**
     * Track passed to restore before any image exists; setImagePath replays it once a bitmap
     * arrives and then clears it.
     */
    DrawingTrack mDrawingTrack = null;

    /**
     * Held together with mDrawingTrack for that deferred restore call.
     */
    CanvasMake mCanvasMake = null;

    /**
     * Side length in pixels of each mosaic cell, read from resources in init.
     */
    private int mMosaicGridWidth;

    /**
     * Stroke paint for the live path, also reused in updateMosaic to blit the mosaic and the mask,
     * where its xfermode is set and then cleared; DST_IN reads only the mask's alpha, so its blue
     * color never shows.
     */
    private Paint mPaint;

    /**
     * 原始底图
     */
    private Bitmap mBitmap;

    /**
     * 合成的马赛克底图
     */
    private Bitmap mMosaicBitmap;

    /**
     * 最终合成的bitmap
     */
    private Bitmap mCompositeBitmap;

    /**
     * 触摸生成的bitmap
     */
    private Bitmap mTouchBitmap;

    /**
     * 按下时间
     */
    private long downTime;

    /**
     * 当前路径
     */
    private Path mCurrentPath;
    /**
     * Session buffer: strokes added since the last setIntercept call, plus restored ones;
     * resetCurrent removes exactly these, and undo pops its last entry too.
     */
    private List<MosaicSegment> mCurrentMosaicSegments = new ArrayList<>();
    /**
     * Timed points of the stroke in progress; replaced with a fresh list on each ACTION_DOWN, so
     * the list handed to a finished segment is not added to afterwards.
     */
    private List<MosaicSegment.PointAndTime> pointAndTimes = new ArrayList<>();
    /**
     * Every committed stroke in drawing order; updateMosaic repaints all of them into the mask on
     * each call.
     */
    private List<MosaicSegment> mMosaicSegments = new ArrayList<>();

    /**
     * Decode size limits taken from BitmapSizeUtil, used by setImagePath.
     */
    private ImageOptions options;

    /**
     * When true, touch events are ignored by the MosaicView
     */
    private boolean intercept = true;

    public MosaicView(Context context) {
        super(context);
        init();

    }

    public MosaicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MosaicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Allocates an ARGB_8888 bitmap the size of mBitmap, and recycles and recreates it when that
     * size has changed, e.g. after generateMosaicBitmap scaled mBitmap; with no source image it
     * returns whatever composite already exists, possibly null.
     */
    private Bitmap genCompositeBitmap() {
        if (mBitmap == null) {
            return mCompositeBitmap;
        }
        if (mCompositeBitmap != null && !mCompositeBitmap.isRecycled()
                && (mCompositeBitmap.getWidth() != mBitmap.getWidth()
                || mCompositeBitmap.getHeight() != mBitmap.getHeight())) {
            mCompositeBitmap.recycle();
            mCompositeBitmap = null;
        }
        if (mCompositeBitmap == null || isBitmapRecycled(mCompositeBitmap)) {
            mCompositeBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        return mCompositeBitmap;
    }

    /**
     * Builds the mosaic layer lazily; because building it rescales mBitmap, callers needing both
     * layers call this before genCompositeBitmap so the composite matches the scaled size.
     */
    private Bitmap genMosaicBitmap() {
        if (mMosaicBitmap == null || isBitmapRecycled(mMosaicBitmap)) {
            mMosaicBitmap = generateMosaicBitmap();
        }
        return mMosaicBitmap;
    }

    /**
     * Needs a laid-out view with nonzero size; returns null before layout, without a usable image,
     * or on OutOfMemoryError, which makes updateMosaic skip until a later retry succeeds.
     */
    private Bitmap generateMosaicBitmap() {
        try {
            int width = getWidth();
            int height = getHeight();

            if (width <= 0 || height <= 0 || mBitmap == null || mBitmap.isRecycled()) {
                return null;
            }

            // Example: view width 1080 and image 540x960 give scale 2, so mBitmap is replaced by a
            // 1080x1920 copy and touch coordinates map one to one onto it.
            float scale = width * 1.0f / mBitmap.getWidth();

            if (scale != 1) {
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
            }

            int totalWidth = mBitmap.getWidth();
            int totalHeight = mBitmap.getHeight();

            Bitmap mosaicbitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(mosaicbitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // Example: width 1010 with 40px cells gives ceil(25.25)=26 columns, the last one
            // clipped to 10px below.
            int horizontalCount = (int) Math.ceil(totalWidth * 1.f / mMosaicGridWidth);
            int verticalCount = (int) Math.ceil(totalHeight * 1.f / mMosaicGridWidth);

            //获取原始bitmap中颜色写入到mosaicbitmap中
            for (int i = 0; i < horizontalCount; i++) {
                for (int j = 0; j < verticalCount; j++) {
                    int l = i * mMosaicGridWidth;
                    int t = j * mMosaicGridWidth;
                    int r = l + mMosaicGridWidth;
                    if (r > totalWidth) {
                        r = totalWidth;
                    }
                    int b = t + mMosaicGridWidth;
                    if (b > totalHeight) {
                        b = totalHeight;
                    }
                    // Each cell is filled flat with its top-left pixel's color; l and t stay
                    // inside the bitmap because i and j run below ceil(size/grid).
                    int color = mBitmap.getPixel(l, t);
                    Rect rect = new Rect(l, t, r, b);
                    paint.setColor(color);

                    canvas.drawRect(rect, paint);
                }
            }

            return mosaicbitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;
    }

    private void init() {

        mCurrentPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds the joints between the many short lineTo segments a drag produces.
        mPaint.setPathEffect(new CornerPathEffect(10));

        Resources resources = getResources();

        int defaultStrokeWidth = resources.getDimensionPixelSize(R.dimen.taopai_mosaic_default_touch_stroke_width);
        mPaint.setStrokeWidth(defaultStrokeWidth);
        mPaint.setColor(Color.BLUE);

        mMosaicGridWidth = resources.getDimensionPixelSize(R.dimen.taopai_mosaic_default_grid_width);

        // Caps the decoded image size at the limits computed for this context.
        BitmapSize bitmapSize = BitmapSizeUtil.getBitmapSize(getContext());
        options = new ImageOptions.Builder().setMaxSizeCompat(
                bitmapSize.getWidth(), bitmapSize.getHeight()).build();

    }

    private boolean isBitmapRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * 更新马赛克数据
     */
    private void updateMosaic(boolean commit) {
        // Nothing can be composited until the mosaic layer exists (view not laid out, no image, or
        // allocation failed).
        if (isBitmapRecycled(mMosaicBitmap)) {
            return;
        }
        // A newly created mask is transparent, so only the paths drawn below appear in it; during
        // a stroke the same mask is kept and paths are painted over it again.
        if (isBitmapRecycled(mTouchBitmap)) {
            mTouchBitmap = Bitmap.createBitmap(mMosaicBitmap.getWidth(), mMosaicBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas tempCanvas = new Canvas(mTouchBitmap);

        //静态涂抹数据
        for (MosaicSegment item : mMosaicSegments) {
            tempCanvas.drawPath(item.path, item.paint);
        }

        //当前触摸数据
        tempCanvas.drawPath(mCurrentPath, mPaint);

        //最终合成bitmap
        genCompositeBitmap();
        //马赛克的bitmap
        genMosaicBitmap();
        //画布
        tempCanvas.setBitmap(mCompositeBitmap);
        tempCanvas.drawARGB(0, 0, 0, 0);

        //绘制马赛克
        tempCanvas.drawBitmap(mMosaicBitmap, 0, 0, mPaint);
        //只保留触摸区域内的马赛克
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // DST_IN keeps mosaic pixels only where the mask has alpha, so untouched areas of the
        // composite stay transparent.
        tempCanvas.drawBitmap(mTouchBitmap, 0, 0, mPaint);

        mPaint.setXfermode(null);

        tempCanvas.save();

        // Dropping the mask after a commit makes the next update rebuild it from mMosaicSegments
        // alone, so strokes removed by undo or resetCurrent actually disappear.
        if (commit) {
            //释放触摸bitmap
            mTouchBitmap.recycle();
            mTouchBitmap = null;
        }
    }

    /**
     * Returns the list itself, so callers see later strokes, undo and reset.
     */
    public List<MosaicSegment> getMosaicSegments() {
        return mMosaicSegments;
    }


    /**
     * Recycles every bitmap including the source, so an image has to be set again before anything
     * can be drawn.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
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

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until a composite exists; it is drawn unscaled at the origin, which fits
        // because the source was scaled to the view width.
        if (mCompositeBitmap == null || mCompositeBitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(mCompositeBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so its later events are not delivered here.
        if (intercept) {
            return false;
        }
        //有可能触摸开始时bitmap还没有就绪，强制生成bitmap
        genMosaicBitmap();
        genCompositeBitmap();

        // Coordinates are truncated to whole pixels and used directly in bitmap space.
        int pointX = (int) event.getX();
        int pointY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentPath.reset();
                mCurrentPath.moveTo(pointX, pointY);
                pointAndTimes = new ArrayList<>();
                // Point times are milliseconds since this down event, so the first point is always
                // 0.
                downTime = event.getEventTime();
                pointAndTimes.add(new MosaicSegment.PointAndTime(new Point(pointX, pointY), 0L));

                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentPath.lineTo(pointX, pointY);
                pointAndTimes.add(new MosaicSegment.PointAndTime(new Point(pointX, pointY), event.getEventTime() - downTime));
                // Live preview without commit, keeping the mask bitmap between moves.
                updateMosaic(false);
                postInvalidate();

                break;
            case MotionEvent.ACTION_UP:

                // The path is copied because mCurrentPath is reset just below; the paint is copied
                // so later setStrokeWidth calls leave this stroke unchanged.
                Path addPath = new Path();
                addPath.addPath(mCurrentPath);

                MosaicSegment mosaicSegment = new MosaicSegment(addPath, new Paint(mPaint));
                mosaicSegment.setPointAndTimes(pointAndTimes);
                mMosaicSegments.add(mosaicSegment);
                mCurrentMosaicSegments.add(mosaicSegment);

                mCurrentPath.reset();
                updateMosaic(true);
                postInvalidate();

                break;
        }

        return true;
    }

    /**
     * Removes the strokes in the session buffer, including restored ones, and rebuilds the
     * composite; does nothing when the buffer is empty.
     */
    public void resetCurrent() {
        if (mCurrentMosaicSegments.isEmpty()) {
            return;
        }
        mMosaicSegments.removeAll(mCurrentMosaicSegments);
        mCurrentMosaicSegments.clear();
        updateMosaic(true);
        postInvalidate();
    }

    public void restore(DrawingTrack drawingTrack, CanvasMake canvasMake) {
        // Without a source image the track is stashed and setImagePath calls this method again
        // once the bitmap arrives.
        if (mBitmap == null) {
            mDrawingTrack = drawingTrack;
            mCanvasMake = canvasMake;
            return;
        }
        for (Node node : drawingTrack.getChildNodes()) {
            if (node instanceof PathShape2D) {
                PathShape2D shape2D = (PathShape2D) node;
                // The shape's width is copied into its segment paint but also stays on mPaint for
                // strokes drawn afterwards.
                mPaint.setStrokeWidth(shape2D.getStrokeWidth());
                // flat array of (x, y, time) triples
                float[] points = (float[]) shape2D.getPath().getObjectProperty(PropertyId.timedPointArray);
                Paint paint = new Paint(mPaint);
                Path path = new Path();
                List<MosaicSegment.PointAndTime> pointAndTimes = new ArrayList<>();
                // A shape with no points still adds a segment, just with an empty path.
                if (points != null && points.length > 0) {
                    // Integer division drops a trailing incomplete triple, e.g. 7 floats give 2
                    // points; the path keeps float coordinates while the point list truncates them
                    // to int.
                    for (int i = 0; i < points.length / 3; i++) {
                        if (i == 0) {
                            path.moveTo(points[i * 3], points[i * 3 + 1]);
                        } else {
                            path.lineTo(points[i * 3], points[i * 3 + 1]);
                        }
                        pointAndTimes.add(new MosaicSegment.PointAndTime(new Point((int) points[i * 3], (int) points[i * 3 + 1]), (long) points[i * 3 + 2]));
                    }
                }
                MosaicSegment mosaicSegment = new MosaicSegment(path, paint);
                mosaicSegment.setPointAndTimes(pointAndTimes);
                mMosaicSegments.add(mosaicSegment);
                mCurrentMosaicSegments.add(mosaicSegment);
            }
        }
        // Posted to the view's message queue so the rebuild runs later, when a size may be known;
        // the mosaic is built before the composite so both use the scaled image.
        post(() -> {
            genMosaicBitmap();
            genCompositeBitmap();
            updateMosaic(true);
            postInvalidate();
        });
    }

    /**
     * When a bitmap arrives it becomes the source and the old mosaic layer is recycled so the next
     * update rebuilds it; a pending restore then runs once and is cleared.
     */
    public void setImagePath(String path) {
        ImageSupport.getImageBitmap(path, options)
                .subscribe(o -> {
                    BitmapDrawable drawable = o;
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null) {
                        mBitmap = bitmap;
                        if (mMosaicBitmap != null) {
                            mMosaicBitmap.recycle();
                            mMosaicBitmap = null;
                        }
                        if (mDrawingTrack != null) {
                            restore(mDrawingTrack, mCanvasMake);
                            mDrawingTrack = null;
                        }
                    }
                });
    }

    /**
     * Also empties the session buffer, so a later resetCurrent only removes strokes drawn after
     * this call.
     */
    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
        if (mCurrentMosaicSegments != null) {
            // reset buffer
            mCurrentMosaicSegments.clear();
        }
    }

    /**
     * Drops the most recent stroke and, if present, the last entry of the session buffer, then
     * rebuilds the mask from what remains.
     */
    public void undo() {
        if (mMosaicSegments.isEmpty()) {
            return;
        }

        mMosaicSegments.remove(mMosaicSegments.size() - 1);
        if (!mCurrentMosaicSegments.isEmpty()) {
            mCurrentMosaicSegments.remove(mCurrentMosaicSegments.size() - 1);
        }

        updateMosaic(true);
        postInvalidate();
    }

    /**
     * Applies to the stroke being drawn and to later ones; finished segments keep their own paint
     * copy.
     */
    public void setStrokeWidth(int strokeWidth) {
        mPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * One finished stroke: the path and paint it was drawn with, plus the timed points it was
     * built from.
     */
    public static class MosaicSegment {

        public Path path;

        public Paint paint;

        public List<PointAndTime> pointAndTimes;

        public MosaicSegment(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }

        public void setPointAndTimes(List<PointAndTime> pointAndTimes) {
            this.pointAndTimes = pointAndTimes;
        }

        public List<PointAndTime> getPointAndTimes() {
            return pointAndTimes;
        }

        /**
         * A point with its offset from the stroke's start, in milliseconds for touch strokes and
         * as stored in the track for restored ones.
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
}
