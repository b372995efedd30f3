/*
 * Fills its bounds with a single-colour rounded rectangle whose corner radius is 4 dp, converted
 * to pixels once at construction. Measurement follows the standard spec modes, and setColor
 * changes the paint and schedules a redraw.
 */
package com.taobao.taopai.business.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.MeasureSpec;

import com.taobao.taopai.business.util.ScreenUtils;

public class TPRoundClipView extends View {
    private Paint mPaint = new Paint();
    private int width;
    private int height;
    private int radius;

    public TPRoundClipView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        this.radius = ScreenUtils.dip2px(context, 4.0F);
    }

    public int getColor() {
        return this.mPaint.getColor();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The same radius is used on both axes, and the rectangle is rebuilt from the current size
        // on every draw, so the shape follows any resize.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, mPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int measuredWidth;
        // EXACTLY takes the given size. Otherwise the width field plus the horizontal padding is
        // used, capped by the limit under AT_MOST and left uncapped under UNSPECIFIED. For
        // example, 40 plus padding 8 and 8 under AT_MOST 50 gives 50.
        if (specModeWidth == MeasureSpec.EXACTLY) {
            measuredWidth = specSizeWidth;
        } else {
            measuredWidth = width + getPaddingLeft() + getPaddingRight();
            if (specModeWidth == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, specSizeWidth);
            }
        }
        int measuredHeight;
        // Height follows the same three cases, using the height field and the vertical padding.
        if (specModeHeight == MeasureSpec.EXACTLY) {
            measuredHeight = specSizeHeight;
        } else {
            measuredHeight = height + getPaddingTop() + getPaddingBottom();
            if (specModeHeight == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, specSizeHeight);
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setColor(final int color) {
        this.mPaint.setColor(color);
        // postInvalidate queues the redraw through the view's message queue, so this can be called
        // from a thread other than the UI thread.
        postInvalidate();
    }
}
