/*
 * Splits its bounds horizontally into segments sized by an adapter's weights, and lets each row's
 * drawable paint its own piece. Both draw and getFilledWidth compute pixels per weight as bounds
 * width over the adapter's weight sum, then step left to right. setAdapter must be called before
 * either of them runs.
 */
package com.taobao.taopai.business.record.recordline;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TPSegmentedDrawable extends Drawable
{

	/**
	 * Keys passed to the adapter's getFloat: the first is for the whole bar, the second for each
	 * row.
	 */
	public static final int KEY_WEIGHT_SUM = 0;
	public static final int KEY_WEIGHT = 2;

	private final Rect segmentBounds = new Rect();

	private TPChartAdapter adapter;

	public void setAdapter(TPChartAdapter adapter) {
        this.adapter = adapter;
    }

	/**
	 * Returns where the last segment ends, clamped between 0 and the width. For example, width
	 * 400, sum 10 and weights 3 and 2 give 40 pixels per weight, ending at 120 + 80 = 200.
	 */
	public float getFilledWidth() {
        Rect bounds = getBounds();
        float displayWeightSum = adapter.getFloat(KEY_WEIGHT_SUM);
        float pixelsPerWeight = bounds.width() / displayWeightSum;
        float left = bounds.left;
        int count = adapter.getCount();
        for (int i = 0; i < count; ++i) {
            float right = left + adapter.getFloat(i, KEY_WEIGHT) * pixelsPerWeight;
            if (right != left) {
                left = right;
            }
        }
        if (left <= 0) {
            left = 0;
        } else if (left >= bounds.width()) {
            left = bounds.width();
        }
        return left;
    }

	@Override
	public void draw(Canvas canvas)
	{
		final Rect bounds = getBounds();
		final float displayWeightSum = adapter.getFloat(KEY_WEIGHT_SUM);
		final float pixelsPerWeight = bounds.width() / displayWeightSum;
		float left = bounds.left;

		int count = adapter.getCount();
		for (int i = 0; i < count; ++i) {
			float right = left + adapter.getFloat(i, KEY_WEIGHT) * pixelsPerWeight;
			// Zero-width rows are skipped without requesting their drawable, and segment edges are
			// truncated to whole pixels.
			if (right != left) {
				segmentBounds.set((int)left, bounds.top, (int)right, bounds.bottom);
				final Drawable drawable = adapter.getDrawable(i);
				drawable.setBounds(segmentBounds);
				drawable.draw(canvas);
				left = right;
			}
		}
	}

	/**
	 * Alpha and color filter are ignored, so each segment drawable paints as it is.
	 */
	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
	}

	@Override
	public int getOpacity()
	{
		// Reports translucent, because the segments may leave part of the bounds unpainted.
		return PixelFormat.TRANSLUCENT;
	}

}
