/*
 * Derives the crop rectangle from the padded content area and the target ratio, whenever layout
 * changes the bounds or a ratio is set. It reports a copy through the listener and draws dimming
 * outside the rectangle, the thirds grid and the frame. In freestyle mode a touch near a corner
 * drags that corner, clamped to the content area and a minimum size. The listener hears of the new
 * rectangle only when the finger lifts.
 */
package com.taobao.taopai.business.image.edit.crop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.taopai.business.R;
import com.taobao.taopai.business.image.edit.crop.callback.OverlayViewChangeListener;

/**
 * The crop frame over the image: dims what lies outside the crop rectangle and draws its frame
 * and thirds grid. In freestyle mode (1) the corners can be dragged; in fixed mode (0) the
 * rectangle keeps the target aspect ratio, centred in the view.
 */
public class OverlayView extends View {
    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;

    /**
     * getCropViewRect returns this object itself, so a caller's edits change what is drawn and
     * dragged.
     */
    private final RectF mCropViewRect = new RectF();
    /**
     * Reused on every draw to hold the crop rectangle as a clip shape.
     */
    private final Path mCirclePath = new Path();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDimmedColor = 0x8c000000;
    private boolean mShowGrid = true;
    private int mFreestyleCropMode = FREESTYLE_CROP_MODE_DISABLE;
    private float mTargetAspectRatio;
    /**
     * -1 while no corner is held; otherwise the index from findCorner.
     */
    private int mTouchCorner = -1;
    private final int mTouchArea;
    private final int mMinSize;
    private OverlayViewChangeListener mListener;
    private GestureCropImageView mImageView;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 3 this is 72 px of touch tolerance and 144 px of minimum crop side.
        mTouchArea = Math.round(24 * density);
        mMinSize = Math.round(48 * density);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * density);
        mFramePaint.setColor(Color.WHITE);
        mGridPaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setStrokeWidth(density);
        mGridPaint.setColor(0x80ffffff);
    }

    public void processStyledAttributes(TypedArray a) {
        // Each attribute falls back to the current value, so the constructor defaults hold when it
        // is absent.
        mDimmedColor = a.getColor(R.styleable.PissarroCropView_piso_dimmed_color, mDimmedColor);
        mFramePaint.setColor(a.getColor(R.styleable.PissarroCropView_piso_frame_color, mFramePaint.getColor()));
        mShowGrid = a.getBoolean(R.styleable.PissarroCropView_piso_show_grid, mShowGrid);
    }

    public void setImageView(GestureCropImageView imageView) {
        mImageView = imageView;
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener listener) {
        mListener = listener;
    }

    public void setFreestyleCropMode(int mode) {
        mFreestyleCropMode = mode;
        // Changing the mode only redraws; the rectangle is not recomputed.
        postInvalidate();
    }

    public int getFreestyleCropMode() {
        return mFreestyleCropMode;
    }

    public float getTargetAspectRatio() {
        return mTargetAspectRatio;
    }

    /** Lays the crop rectangle out anew for this ratio (width / height); 0 or less takes the whole view. */
    public void setTargetAspectRatio(float ratio) {
        mTargetAspectRatio = ratio;
        // Before layout the width is 0; onLayout computes the bounds later from the stored ratio.
        if (getWidth() > 0) {
            setupCropBounds();
        }
    }

    public RectF getCropViewRect() {
        return mCropViewRect;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bounds are recomputed only when the view's bounds change, so a dragged rectangle
        // survives other layout passes.
        if (changed) {
            setupCropBounds();
        }
    }

    private void setupCropBounds() {
        int l = getPaddingLeft();
        int t = getPaddingTop();
        // w and h are the content area inside the padding; a non-positive size leaves the
        // rectangle as it was.
        int w = getWidth() - getPaddingRight() - l;
        int h = getHeight() - getPaddingBottom() - t;
        if (w <= 0 || h <= 0) {
            return;
        }
        if (mTargetAspectRatio <= 0) {
            mCropViewRect.set(l, t, l + w, t + h);
        } else if (w / (float) h > mTargetAspectRatio) {
            float cw = h * mTargetAspectRatio;
            mCropViewRect.set(l + (w - cw) / 2, t, l + (w + cw) / 2, t + h);
        } else {
            // A narrower area uses the full width. For example, 1080x1500 with ratio 1 gives ch =
            // 1080 and the top edge at t + 210.
            float ch = w / mTargetAspectRatio;
            mCropViewRect.set(l, t + (h - ch) / 2, l + w, t + (h + ch) / 2);
        }
        notifyCropRect();
        postInvalidate();
    }

    private void notifyCropRect() {
        if (mListener != null) {
            // A copy is sent, so a listener cannot alter this view's rectangle.
            mListener.onCropRectUpdated(new RectF(mCropViewRect));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        mCirclePath.reset();
        mCirclePath.addRect(mCropViewRect, Path.Direction.CW);
        // The DIFFERENCE clip limits dimming to outside the crop; restore removes the clip before
        // the grid and frame are drawn.
        canvas.clipPath(mCirclePath, Region.Op.DIFFERENCE);
        canvas.drawColor(mDimmedColor);
        canvas.restore();
        if (mShowGrid) {
            // i = 1 and 2 give the two lines at one third and two thirds on each axis.
            for (int i = 1; i < 3; i++) {
                float x = mCropViewRect.left + mCropViewRect.width() * i / 3;
                float y = mCropViewRect.top + mCropViewRect.height() * i / 3;
                canvas.drawLine(x, mCropViewRect.top, x, mCropViewRect.bottom, mGridPaint);
                canvas.drawLine(mCropViewRect.left, y, mCropViewRect.right, y, mGridPaint);
            }
        }
        canvas.drawRect(mCropViewRect, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so views behind can take it.
        if (mFreestyleCropMode != FREESTYLE_CROP_MODE_ENABLE || mCropViewRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchCorner = findCorner(x, y);
                // A down away from every corner is not consumed, so the rest of that gesture is
                // not delivered here.
                return mTouchCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (mTouchCorner >= 0) {
                    moveCorner(x, y);
                    postInvalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchCorner >= 0) {
                    mTouchCorner = -1;
                    // The listener is told only on release, not on each move.
                    notifyCropRect();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** 0 top left, 1 top right, 2 bottom right, 3 bottom left; -1 when none is near. */
    private int findCorner(float x, float y) {
        float[] xs = {mCropViewRect.left, mCropViewRect.right, mCropViewRect.right, mCropViewRect.left};
        float[] ys = {mCropViewRect.top, mCropViewRect.top, mCropViewRect.bottom, mCropViewRect.bottom};
        // The first match wins in the order 0 to 3, which decides ties when a small rectangle puts
        // corners within one touch area of each other.
        for (int i = 0; i < 4; i++) {
            if (Math.abs(x - xs[i]) <= mTouchArea && Math.abs(y - ys[i]) <= mTouchArea) {
                return i;
            }
        }
        return -1;
    }

    private void moveCorner(float x, float y) {
        // The finger position is clamped to the padded content area before use.
        x = Math.max(getPaddingLeft(), Math.min(getWidth() - getPaddingRight(), x));
        y = Math.max(getPaddingTop(), Math.min(getHeight() - getPaddingBottom(), y));
        RectF r = mCropViewRect;
        switch (mTouchCorner) {
            case 0:
                // Each edge stops at the minimum size from its opposite edge. For example, with
                // min 144 and right 900, dragging to x = 850 leaves left at 756.
                r.left = Math.min(x, r.right - mMinSize);
                r.top = Math.min(y, r.bottom - mMinSize);
                break;
            case 1:
                r.right = Math.max(x, r.left + mMinSize);
                r.top = Math.min(y, r.bottom - mMinSize);
                break;
            case 2:
                r.right = Math.max(x, r.left + mMinSize);
                r.bottom = Math.max(y, r.top + mMinSize);
                break;
            case 3:
                r.left = Math.min(x, r.right - mMinSize);
                r.bottom = Math.max(y, r.top + mMinSize);
                break;
            default:
                break;
        }
    }
}
