/*
 * Builds a closed rectangular path each time the bounds change and measures it once. Each draw
 * then strokes the leading fraction of the path's length given by setProgress. Progress is clamped
 * to 0..1, and setProgress, setAlpha and setColorFilter invalidate the drawable so the host
 * redraws it.
 */
package com.taobao.taopai.business.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.StyleRes;

/**
 * Draws progress as the outline of its bounds, traced clockwise from the top centre: 0 draws
 * nothing, 1 the whole rectangle. Colour and stroke width come from the given style
 * (android:color, android:strokeWidth in dp).
 */
public class RectangleOutlineProgressDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();
    private final Path segment = new Path();
    private final PathMeasure measure = new PathMeasure();
    private float progress;

    public RectangleOutlineProgressDrawable(Context context, @StyleRes int style) {
        // Indexes 0 and 1 of the TypedArray follow the order of this attribute array; a missing
        // attribute falls back to the literal colour or to a 4dp stroke.
        TypedArray a = context.obtainStyledAttributes(style, new int[] {android.R.attr.color, android.R.attr.strokeWidth});
        paint.setColor(a.getColor(0, 0xffff5000));
        // The dp width is multiplied by the display density; for example, 4 on a density-3 screen
        // gives a 12px stroke.
        paint.setStrokeWidth(a.getFloat(1, 4) * context.getResources().getDisplayMetrics().density);
        a.recycle();
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidateSelf();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The path is inset by half the stroke width so the stroke stays inside the bounds; for
        // example, bounds 0..100 with a 12px stroke trace from 6 to 94.
        float inset = paint.getStrokeWidth() / 2;
        float l = bounds.left + inset;
        float t = bounds.top + inset;
        float r = bounds.right - inset;
        float b = bounds.bottom - inset;
        outline.reset();
        // Starting at the top centre makes progress begin and end there, running right, down,
        // left, up, and back along the top.
        outline.moveTo((l + r) / 2, t);
        outline.lineTo(r, t);
        outline.lineTo(r, b);
        outline.lineTo(l, b);
        outline.lineTo(l, t);
        outline.close();
        // With forceClosed set to true, getLength includes the closing stretch from the top-left
        // corner back to the start.
        measure.setPath(outline, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (progress <= 0) {
            return;
        }
        segment.reset();
        // With startWithMoveTo set to true, the segment starts at the path's start. For example,
        // progress 0.5 draws from the top centre, down the right side, to the bottom centre.
        measure.getSegment(0, measure.getLength() * progress, segment, true);
        canvas.drawPath(segment, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because only a stroked outline is drawn, and the rest of the
        // bounds stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
