/*
 * Builds a horizontal size picker from the children inflated out of taopai_size_selector, each of
 * which is cast to RoundView, and draws one filled circle over the chosen child. Clicking a child
 * calls setHighLight, which reports that child's index to the OnCheckChangedListener and animates
 * the circle's centre to it over 250 ms. dispatchDraw seeds mPreviousPoint, mCurrentPoint and
 * mRadius from the child at mDefaultIndex on the first pass after layout. The animator then moves
 * mCurrentPoint and mPreviousPoint frame by frame, so the first draw has to happen before any
 * click.
 */
package com.taobao.taopai.business.image.edit.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.taobao.taopai.business.R;

public class MosaicSizeView extends LinearLayout {
    private Paint mPaint;
    private Paint mLinePaint;
    /**
     * Index of the child highlighted before any click; set to 1 in the constructor and read by
     * dispatchDraw through getChildAt.
     */
    private int mDefaultIndex;
    private RoundView mHighLightView;
    /**
     * Centre of the highlight circle as drawn; the animator in setHighLight updates it in place.
     */
    private Point mCurrentPoint = new Point();
    private float mRadius;
    /**
     * Start point of the next move; null until the first dispatchDraw sets it to the default
     * child's centre.
     */
    private Point mPreviousPoint;
    /**
     * Built once on the first draw from the child bounds; later layout changes do not rebuild it.
     */
    private Path mPath;
    private OnCheckChangedListener mOnCheckChangedListener;

    public MosaicSizeView(Context context) {
        this(context, null);
    }

    public MosaicSizeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MosaicSizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float density = context.getResources().getDisplayMetrics().density;
        setClipChildren(false);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.parseColor("#FF5000"));

        // When the theme attribute custom_attr_color resolves, its colour replaces the literal
        // fill colour set above.
        final TypedValue attValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.custom_attr_color, attValue, true);
        final int rColor = ContextCompat.getColor(getContext(), attValue.resourceId);
        if (rColor != -1) {
            mPaint.setColor(rColor);
        } else {
            mPaint.setColor(Color.parseColor("#FF5000"));
        }

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        // The line paint is transparent, so the path drawn in dispatchDraw stays invisible unless
        // this colour changes.
        mLinePaint.setColor(Color.TRANSPARENT);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeWidth(2f * density);

        LayoutInflater.from(getContext()).inflate(R.layout.taopai_size_selector, this);
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childAt = getChildAt(i);
            // Every child's click goes through setHighLight, and the cast there means each
            // inflated child must be a RoundView.
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setHighLight((RoundView) v);
                }
            });
        }
        setDefaultHighLight(1);
    }

    /**
     * Returns the position of view among the children, or 0 when it is not a child, so an unknown
     * view reports as the first index.
     */
    private int getChildViewIndex(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == view) {
                return i;
            }
        }
        return 0;
    }

    private void setDefaultHighLight(int index) {
        mDefaultIndex = index;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int centerY = getHeight() / 2;
        // Seeded here and not in the constructor because child positions are only known after
        // layout; the circle starts at the default child's centre with that child's outer radius.
        if (mPreviousPoint == null) {
            mPreviousPoint = new Point();
            final View selectedView = getChildAt(mDefaultIndex);
            mPreviousPoint.x = selectedView.getLeft() + selectedView.getWidth() / 2;
            mPreviousPoint.y = selectedView.getTop() + selectedView.getHeight() / 2;
            mCurrentPoint.set(mPreviousPoint.x, mPreviousPoint.y);
            mRadius = (float) (((RoundView) selectedView).getRadius());
        }
        // The path joins the gaps between children at mid-height: for each later child it draws to
        // that child's inner left edge, then jumps across its content. With 40 px children, 5 px
        // padding and lefts 0, 40, 80, it starts at 33, lines to 45, jumps to 75, lines to 85 and
        // jumps to 115.
        if (mPath == null) {
            mPath = new Path();
            for (int i = 0; i < getChildCount(); i++) {
                final View childAt = getChildAt(i);
                if (i == 0) {
                    mPath.moveTo(childAt.getWidth() - childAt.getPaddingRight() - 2, centerY);
                } else {
                    mPath.lineTo(childAt.getLeft() + childAt.getPaddingLeft(), centerY);
                    mPath.rMoveTo(childAt.getWidth() - childAt.getPaddingRight() - childAt.getPaddingLeft(), 0);
                }
            }
        }
        // Children are drawn first, so the line and the highlight circle are painted over them.
        super.dispatchDraw(canvas);
        canvas.save();
        canvas.drawPath(mPath, mLinePaint);
        canvas.drawCircle(mCurrentPoint.x, mCurrentPoint.y, mRadius, mPaint);
        canvas.restore();
    }

    public void setHighLight(RoundView view) {
        // Choosing the current view again returns before any callback or animation; mHighLightView
        // starts null, so the first click fires the listener even on the default child.
        if (view != mHighLightView) {
            mHighLightView = view;
            if (mOnCheckChangedListener != null) {
                mOnCheckChangedListener.onCheckChanged(getChildViewIndex(view));
            }
        } else {
            return;
        }
        // The radius switches at once to the new child's outer radius; only the centre is
        // animated.
        mRadius = (float) view.getRadius();
        Point target = new Point();
        target.x = view.getLeft() + view.getWidth() / 2;
        target.y = view.getTop() + view.getHeight() / 2;

        // mPreviousPoint itself is the start value, and the update listener rewrites it every
        // frame, so each frame interpolates from the last drawn position. A new selection made
        // mid-move also starts from where the circle is.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new TypeEvaluator<Point>() {
            @Override
            public Point evaluate(float fraction, Point startValue, Point endValue) {
                return interpolatePoint(fraction, startValue, endValue);
            }

            Point interpolatePoint(float fraction, Point startValue, Point endValue) {
                final Point temp = new Point();
                // Linear interpolation on each axis, truncated to int: from x 20 to 100 at
                // fraction 0.5 gives 60.
                temp.x = (int) (startValue.x + (endValue.x - startValue.x) * fraction);
                temp.y = (int) (startValue.y + (endValue.y - startValue.y) * fraction);
                return temp;
            }
        }, mPreviousPoint, target);
        valueAnimator.setDuration(250L);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Point point = (Point) animation.getAnimatedValue();
                mCurrentPoint.set(point.x, point.y);
                // Redraws through dispatchDraw, which reads the moved mCurrentPoint.
                postInvalidate();
                mPreviousPoint.set(mCurrentPoint.x, mCurrentPoint.y);
            }
        });
        valueAnimator.start();
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.mOnCheckChangedListener = listener;
        // Reports mDefaultIndex to the new listener at once, so it receives the starting selection
        // before any click.
        this.mOnCheckChangedListener.onCheckChanged(mDefaultIndex);
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(int checkedIndex);
    }
}
