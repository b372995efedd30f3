/*
 * Draws a circle centred in the view, as a ring in mRingColor when unchecked and filled with
 * mFillColor when checked, sized from styled attributes. setRadius animates the radius over 250 ms
 * and forces the view visible. When that animation ends, it schedules mHideRunnable on the
 * main-thread Handler to hide the view DELAYMILLIS later. The overridden setVisibility turns a
 * change to VISIBLE into an instant show and a change to GONE into a 250 ms fade before the real
 * change, while callSuperVisibility skips both. onMeasure reserves the radius plus a full stroke
 * width on each side and always reports a square.
 */
package com.taobao.taopai.business.image.edit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.taobao.taopai.business.R;

public class RoundView extends View implements Checkable {
    private Paint mPaint;
    private int mFillColor;
    private int mRingColor;
    private int mRadius;
    /**
     * Holds a value in dp until the constructor replaces it with the pixel stroke width, e.g. 4 px
     * at density 2 when no attribute is set.
     */
    private int mStrokeWidth = 2;
    private boolean mChecked;
    /**
     * Main-looper handler that setRadius uses to post and cancel the delayed hide.
     */
    private Handler mHandler;
    private Runnable mHideRunnable;
    public static final long DELAYMILLIS = 1000;

    public RoundView(Context context) {
        this(context, null);
    }

    public RoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler(Looper.getMainLooper());
        mHideRunnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        };
        final float density = context.getResources().getDisplayMetrics().density;
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        mFillColor = typedArray.getColor(R.styleable.RoundView_round_fill_color, Color.parseColor("#FF5000"));
        mRingColor = typedArray.getColor(R.styleable.RoundView_round_ring_color, Color.parseColor("#505050"));
        // The fallback radius is 7.5 dp, truncated: 15 px at density 2 and 11 px at density 1.5.
        mRadius = typedArray.getDimensionPixelOffset(R.styleable.RoundView_round_radius, (int) (7.5 * density));
        mStrokeWidth = typedArray.getDimensionPixelOffset(R.styleable.RoundView_round_stroke, (int) (mStrokeWidth * density));
        typedArray.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mRingColor);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * Sets visibility directly, without the alpha animations of the overridden setVisibility.
     */
    public void callSuperVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Returns the same value as getFillColor.
     */
    public int getColor() {
        return mFillColor;
    }

    public int getFillColor() {
        return mFillColor;
    }

    /**
     * Outer radius including the full stroke width; MosaicSizeView uses it as its highlight
     * radius.
     */
    public int getRadius() {
        return mRadius + mStrokeWidth;
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shared paint is reconfigured on every draw, so its style and colour always follow
        // mChecked.
        if (mChecked) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mFillColor);
        } else {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mRingColor);
        }
        canvas.drawCircle(getWidth() * 1.0f / 2, getHeight() * 1.0f / 2, mRadius, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With radius 15 and stroke 4 the diameter is 38; with 5 px padding on each side the
        // wanted size is 48 by 48.
        int diameter = 2 * (mRadius + mStrokeWidth);
        final int left = getPaddingLeft();
        final int right = getPaddingRight();
        final int top = getPaddingTop();
        final int bottom = getPaddingBottom();
        final int width = diameter + left + right;
        final int height = diameter + top + bottom;
        final int chosenWidth = getDefaultSize(width, widthMeasureSpec);
        final int chosenHeight = getDefaultSize(height, heightMeasureSpec);
        // The larger side wins for both dimensions, keeping the view square: an EXACTLY width of
        // 60 with a wanted height of 48 gives 60 by 60.
        int size = Math.max(chosenWidth, chosenHeight);
        setMeasuredDimension(size, size);
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    public void setRadius(int radius) {
        if (mRadius != radius) {
            // Cancelling any pending hide first keeps the view shown while one radius change
            // follows another; each animation end posts a fresh hide.
            mHandler.removeCallbacks(mHideRunnable);
            setVisibility(View.VISIBLE);
            ValueAnimator valueAnimator = ValueAnimator.ofInt(mRadius, radius);
            valueAnimator.setDuration(250);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mRadius = (int) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mHandler.postDelayed(mHideRunnable, DELAYMILLIS);
                }
            });
            valueAnimator.start();
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        // Only real changes are acted on; INVISIBLE and other values match neither branch and are
        // ignored.
        if (visibility != getVisibility()) {
            if (visibility == VISIBLE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 1.0f);
                // A zero-length alpha animation resets alpha to 1 at once, undoing any earlier
                // fade-out.
                animator.setDuration(0);
                animator.start();
                callSuperVisibility(visibility);
            } else if (visibility == GONE) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
                animator.setDuration(250);
                animator.start();
                // The real GONE is applied only when the fade ends, so getVisibility still reports
                // the old value during those 250 ms.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        callSuperVisibility(visibility);
                    }
                });
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    /**
     * Only EXACTLY uses the spec size; UNSPECIFIED, AT_MOST and any other mode return the
     * requested size, so an AT_MOST limit does not cap it. Being public static, it hides
     * View.getDefaultSize for calls made in this class.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        final int specMode = View.MeasureSpec.getMode(measureSpec);
        final int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case View.MeasureSpec.AT_MOST:
                result = size;
                break;
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                result = size;
        }
        return result;
    }
}
