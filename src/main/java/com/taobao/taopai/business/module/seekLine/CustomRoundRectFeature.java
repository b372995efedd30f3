package com.taobao.taopai.business.module.seekLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.uikit.feature.callback.CanvasCallback;
import com.taobao.uikit.feature.callback.LayoutCallback;
import com.taobao.uikit.feature.features.AbsFeature;

/**
 * Draws the host into an offscreen layer, then clears everything outside a rounded rect, leaving
 * transparent corners.
 */
public class CustomRoundRectFeature extends AbsFeature<View> implements CanvasCallback, LayoutCallback {

    /**
     * the color of the stroke paint, by default is the transparent
     */
    private static final int STROKE_PAINT_COLOR = 0;
    /**
     * the default x radius
     */
    private static final float DEFAULT_RADIUS_X = 6;

    private static float sDefaultRadius = DEFAULT_RADIUS_X;
    /**
     * the x radius of rounded rect
     */
    private float mRadiusX = sDefaultRadius;
    /**
     * the y radius of rounded rect
     */
    private float mRadiusY = sDefaultRadius;

    /**
     * to draw the round rect if {@link #mStrokeEnable} is true
     */
    private Path mStrokePath;
    /**
     * the round rect fill type
     */
    private Path.FillType mFillType = Path.FillType.EVEN_ODD;

    /**
     * clears the corners outside the round rect
     */
    private Paint mPaint;

    /**
     * if the stroke is enable
     */
    private boolean mStrokeEnable = false;
    /**
     * color the stroke
     */
    private Paint mStrokePaint;
    /**
     * the area of view outside the round rect
     */
    private Path mPath;

    private RectF mRectF;

    /**
     * the width of stroke
     */
    private float mStrokeWidth = 0;

    private float[] mRadii;

    @Override
    public void beforeDraw(Canvas canvas) {
        // The offscreen layer makes the CLEAR paint erase only the host's pixels, not what lies
        // behind the view. It is popped by restore() in afterDraw.
        canvas.saveLayerAlpha(mRectF, 255, Canvas.ALL_SAVE_FLAG);
    }

    @Override
    public void afterDraw(Canvas canvas) {
        //使用providexfermode过程中,先保证不超出这个区域
        canvas.clipRect(0, 0, mHost.getMeasuredWidth(), mHost.getMeasuredHeight());
        //draw round rect
        canvas.drawPath(mPath, mPaint);
        //color stroke
        if (mStrokeEnable) {
            canvas.drawPath(mStrokePath, mStrokePaint);
        }
        canvas.restore();
    }

    @Override
    public void beforeOnDraw(Canvas canvas) {

    }

    @Override
    public void afterOnDraw(Canvas canvas) {

    }

    @Override
    public void beforeDispatchDraw(Canvas canvas) {

    }

    @Override
    public void afterDispatchDraw(Canvas canvas) {

    }

    @Override
    public void beforeOnLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public void afterOnLayout(boolean changed, int left, int top, int right, int bottom) {
        // mRectF also bounds the layer in beforeDraw. It stays empty until the first layout.
        mRectF.set(0, 0, mHost.getMeasuredWidth(), mHost.getMeasuredHeight());
        mPath.reset();
        mStrokePath.reset();
        RectF strokeRectF = new RectF(mRectF);
        // Insets by half the stroke width so the stroke centred on this path stays inside the
        // view. Example: a width of 4 insets by 2.
        strokeRectF.inset(mStrokeWidth / 2, mStrokeWidth / 2);
        if (mRadii != null) {//圆角
            mStrokePath.addRoundRect(strokeRectF, mRadii, Path.Direction.CCW);
        } else {
            mStrokePath.addRoundRect(strokeRectF, mRadiusX - mStrokeWidth / 2, mRadiusY - mStrokeWidth / 2, Path.Direction.CCW);
        }
        // Moves the cut-out a full stroke width inside the view edge, so the cleared band does not
        // erase the stroke.
        strokeRectF.inset(mStrokeWidth / 2, mStrokeWidth / 2);
        // Both contours run CCW. Only the default EVEN_ODD fill limits the path to the band
        // between them, while a winding fill would cover, and clear, the whole view.
        mPath.addRect(mRectF, Path.Direction.CCW);
        //cut the round rect out of the view rect
        if (mRadii != null) {//圆角
            // When mRadii is set, it overrides mRadiusX/mRadiusY and is not reduced by the stroke
            // width.
            mPath.addRoundRect(strokeRectF, mRadii, Path.Direction.CCW);
        } else {
            mPath.addRoundRect(strokeRectF, mRadiusX - mStrokeWidth, mRadiusY - mStrokeWidth, Path.Direction.CCW);
        }
        mPath.setFillType(mFillType);
    }

    @Override
    public void constructor(Context context, AttributeSet attrs, int defStyleAttr) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffffffff);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setColor(STROKE_PAINT_COLOR);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(0);

        mPath = new Path();
        mStrokePath = new Path();
        mRectF = new RectF();
    }

    @Override
    public void setHost(View host) {
        super.setHost(host);
        // Paths are only built in afterOnLayout. The setters below only invalidate, so new radii,
        // stroke or fill type take effect at the next layout.
        host.requestLayout();
    }

    private void invalidateHost() {
        if (mHost != null) {
            mHost.invalidate();
        }
    }

    /**
     * set the stroke width
     */
    public void setStrokeWidth(float width) {
        mStrokePaint.setStrokeWidth(width);
        mStrokeWidth = width;
        invalidateHost();
    }

    /**
     * set the color of stroke
     */
    public void setStrokeColor(int color) {
        mStrokePaint.setColor(color);
        invalidateHost();
    }

    /**
     * the x radius of round rect
     */
    public void setRadiusX(float radiusX) {
        mRadiusX = radiusX;
        invalidateHost();
    }

    /**
     * the y radius of round rect
     */
    public void setRadiusY(float radiusY) {
        mRadiusY = radiusY;
        invalidateHost();
    }

    /**
     * set the fill type of drawing the round rect
     */
    public void setFillType(Path.FillType fillType) {
        mFillType = fillType;
        invalidateHost();
    }


    /**
     * enable to draw stroke of the roundrect
     */
    public void setStrokeEnable(boolean strokeEnable) {
        mStrokeEnable = strokeEnable;
        invalidateHost();
    }

    public float[] getRadii() {
        return mRadii;
    }

    /**
     * Keeps the array itself and does not invalidate. It needs 8 entries for Path.addRoundRect.
     */
    public void setRadii(float[] radii) {
        mRadii = radii;
    }
}
