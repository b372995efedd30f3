/*
 * A two-thumb range selector over a span of values such as milliseconds. The selection is held as
 * two fractions of the absolute range, and drawing maps them to pixels across the bar width, which
 * is the view width minus one thumb width of margin on each side. On a touch down the nearer thumb
 * is picked, a move drags it while keeping the minimum cut gap, and an up or cancel places it for
 * the last time. Each step is reported to the listener. Thumb positions given in pixels before
 * layout are held until the view first has a usable width.
 */
package com.taobao.taopai.business.module.seekLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs selecting [min, max] between an absolute minimum and maximum (ms). The
 * selection is kept normalized (0..1); the two thumbs never come closer than the minimum cut time.
 * The area outside the selection is shaded with colorShader, the selection framed with colorAttr.
 */
public class RangeSeekBar extends View {

    /**
     * Names the thumb being dragged; pressedThumb is null when neither is held.
     */
    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        /**
         * action is the MotionEvent action, and isMin is true when the minimum gap stopped the
         * thumb on that move.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, Thumb pressedThumb, boolean autoFrame);

        /**
         * Gets the selection length (max minus min) when a drag hits the minimum gap while
         * notifyWhileDragging is off.
         */
        void onReachMin(long minValue);
    }

    private long absoluteMinValuePrim;
    private long absoluteMaxValuePrim;
    /**
     * Fractions of the absolute range; the setters keep 0 <= min <= max <= 1.
     */
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;
    /**
     * Uses the same units as the absolute values, and trackTouchEvent turns it into a fraction of
     * the range.
     */
    private long minCutTime;
    private boolean notifyWhileDragging;
    private boolean showTime;
    private boolean touchEnable = true;
    private Thumb pressedThumb;
    private OnRangeSeekBarChangeListener listener;
    private Drawable leftThumb, rightThumb, centerThumb;
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint();
    /**
     * A value of -1 means no positions are waiting for layout.
     */
    private float pendingMinPx = -1, pendingMaxPx = -1;
    /**
     * Sets both the width each thumb is drawn at and the margin left at each end of the bar.
     */
    private final int thumbWidth;

    public RangeSeekBar(Context context, long absoluteMinValuePrim, long absoluteMaxValuePrim, int leftRes, int rightRes, int centerRes, int colorShader, int colorAttr) {
        super(context);
        this.absoluteMinValuePrim = absoluteMinValuePrim;
        this.absoluteMaxValuePrim = absoluteMaxValuePrim;
        // 12dp; at density 2.0 this is 24px.
        thumbWidth = (int) (12 * context.getResources().getDisplayMetrics().density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        setCustomRes(leftRes, rightRes, centerRes, colorShader, colorAttr);
        setFocusable(true);
    }

    public void setCustomRes(int leftRes, int rightRes, int centerRes, int colorShader, int colorAttr) {
        // A resource id of 0 or less leaves that thumb null, and drawThumb then skips it.
        leftThumb = leftRes > 0 ? ContextCompat.getDrawable(getContext(), leftRes) : null;
        rightThumb = rightRes > 0 ? ContextCompat.getDrawable(getContext(), rightRes) : null;
        centerThumb = centerRes > 0 ? ContextCompat.getDrawable(getContext(), centerRes) : null;
        shadePaint.setColor(colorShader);
        // Forces half transparency whatever alpha colorShader carries.
        shadePaint.setAlpha(0x80);
        framePaint.setColor(colorAttr);
        invalidate();
    }

    /**
     * The fractions are not recomputed, so the selected values move with the range: 0.5 of
     * 0..10000 gives 5000, and after the max becomes 20000 it gives 10000.
     */
    public void setAbsoluteMinValuePrim(long value) {
        absoluteMinValuePrim = value;
    }

    public void setAbsoluteMaxValuePrim(long value) {
        absoluteMaxValuePrim = value;
    }

    public long getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public long getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(long value) {
        // Clamped to [0, current max], but the minimum cut gap is not applied here.
        normalizedMinValue = Math.max(0d, Math.min(valueToNormalized(value), normalizedMaxValue));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        normalizedMaxValue = Math.min(1d, Math.max(valueToNormalized(value), normalizedMinValue));
        invalidate();
    }

    public void setMin_cut_time(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    /**
     * Places the thumbs at these pixel offsets along the bar; before the bar has a width they are
     * kept and placed once it is laid out.
     */
    public void setNormalizedInValue(float minPx, float maxPx) {
        // Example: width 600 with thumbWidth 24 gives a bar of 552, and minPx 138 becomes 0.25.
        int width = getBarWidth();
        if (width <= 0) {
            pendingMinPx = minPx;
            pendingMaxPx = maxPx;
            return;
        }
        normalizedMinValue = Math.max(0d, Math.min(1d, minPx / width));
        // Kept no lower than the new minimum so that min <= max still holds.
        normalizedMaxValue = Math.max(normalizedMinValue, Math.min(1d, maxPx / width));
        invalidate();
    }

    private int getBarWidth() {
        return getWidth() - 2 * thumbWidth;
    }

    private long normalizedToValue(double normalized) {
        // Example: range 1000..11000 at 0.25 gives 1000 + 0.25 * 10000 = 3500.
        return Math.round(absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim));
    }

    private double valueToNormalized(long value) {
        long range = absoluteMaxValuePrim - absoluteMinValuePrim;
        // An empty range maps everything to 0 and avoids dividing by zero.
        if (range == 0) {
            return 0d;
        }
        return (value - absoluteMinValuePrim) / (double) range;
    }

    private float normalizedToScreen(double normalized) {
        // Example: thumbWidth 24 and a bar of 552 put 0.25 at 24 + 138 = 162px.
        return (float) (thumbWidth + normalized * getBarWidth());
    }

    private double screenToNormalized(float x) {
        int width = getBarWidth();
        if (width <= 0) {
            return 0d;
        }
        // Clamping pins a finger beyond either end of the bar to 0 or 1.
        return Math.max(0d, Math.min(1d, (x - thumbWidth) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is a fixed 48dp, shrunk only when the parent sets a limit; the width is the
        // spec's size in any mode.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pending values are cleared before they are applied, so they are used only once.
        if (pendingMinPx >= 0 && getBarWidth() > 0) {
            float min = pendingMinPx, max = pendingMaxPx;
            pendingMinPx = pendingMaxPx = -1;
            setNormalizedInValue(min, max);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = normalizedToScreen(normalizedMinValue);
        float right = normalizedToScreen(normalizedMaxValue);
        int height = getHeight();
        // The two shaded rects lie outside the selection, and the stroked frame lies between the
        // thumbs.
        canvas.drawRect(0, 0, left, height, shadePaint);
        canvas.drawRect(right, 0, getWidth(), height, shadePaint);
        canvas.drawRect(left, 0, right, height, framePaint);
        // The left thumb sits in the space just left of the selection and the right thumb just
        // right of it, so at 0 and 1 they fill the two margins.
        drawThumb(canvas, leftThumb, (int) left - thumbWidth, height);
        drawThumb(canvas, rightThumb, (int) right, height);
        // The centre handle shows only while a thumb is held.
        if (centerThumb != null && pressedThumb != null) {
            drawThumb(canvas, centerThumb, (int) ((left + right) / 2 - thumbWidth / 2), height);
        }
    }

    private void drawThumb(Canvas canvas, Drawable thumb, int x, int height) {
        if (thumb != null) {
            thumb.setBounds(x, 0, x + thumbWidth, height);
            thumb.draw(canvas);
        }
    }

    private Thumb evalPressedThumb(float x) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        // A touch counts for a thumb within two thumb widths of it.
        boolean nearMin = Math.abs(x - minX) <= thumbWidth * 2;
        boolean nearMax = Math.abs(x - maxX) <= thumbWidth * 2;
        if (nearMin && nearMax) {
            // When both thumbs are in reach, a touch outside the pair takes the thumb on its side
            // and a touch between them takes the nearer one, with MAX on a tie. Example: minX 100,
            // maxX 130, x 110 gives 10 < 20, so MIN.
            return x < minX ? Thumb.MIN : x > maxX ? Thumb.MAX : (x - minX < maxX - x ? Thumb.MIN : Thumb.MAX);
        }
        return nearMin ? Thumb.MIN : nearMax ? Thumb.MAX : null;
    }

    /**
     * Moves the pressed thumb to x, keeping the two thumbs at least minCutTime apart; returns
     * whether that minimum stopped it.
     */
    private boolean trackTouchEvent(float x) {
        double normalized = screenToNormalized(x);
        long range = absoluteMaxValuePrim - absoluteMinValuePrim;
        // Example: minCutTime 3000 over a range of 10000 gives a gap of 0.3. A gap larger than the
        // range is capped at 1.
        double minGap = range > 0 ? Math.min(1d, minCutTime / (double) range) : 0d;
        boolean reachedMin = false;
        if (Thumb.MIN == pressedThumb) {
            // Example: max 0.6 with gap 0.3 and the finger at 0.5 stops MIN at 0.3 and sets
            // reachedMin.
            if (normalized > normalizedMaxValue - minGap) {
                normalized = Math.max(0d, normalizedMaxValue - minGap);
                reachedMin = true;
            }
            normalizedMinValue = normalized;
        } else if (Thumb.MAX == pressedThumb) {
            if (normalized < normalizedMinValue + minGap) {
                normalized = Math.min(1d, normalizedMinValue + minGap);
                reachedMin = true;
            }
            normalizedMaxValue = normalized;
        }
        invalidate();
        return reachedMin;
    }

    /**
     * The bar's changes come from the user's touches, so none of them is an automatic framing.
     */
    private void notifyChanged(int action, boolean isMin) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), action, isMin, pressedThumb, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views.
        if (!touchEnable || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                // Returning false for a down that misses both thumbs means the rest of that
                // gesture is not delivered here.
                if (pressedThumb == null) {
                    return false;
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The listener learns which thumb was pressed before any movement.
                notifyChanged(MotionEvent.ACTION_DOWN, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    boolean reachedMin = trackTouchEvent(event.getX());
                    if (notifyWhileDragging) {
                        notifyChanged(MotionEvent.ACTION_MOVE, reachedMin);
                    } else if (reachedMin && listener != null) {
                        listener.onReachMin(getSelectedMaxValue() - getSelectedMinValue());
                    }
                }
                // Moves with no pressed thumb are still consumed.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    // The last position is applied, and an up and a cancel are both reported as
                    // ACTION_UP, always with isMin false.
                    trackTouchEvent(event.getX());
                    notifyChanged(MotionEvent.ACTION_UP, false);
                    // Cleared only after notifyChanged, so the listener still sees which thumb was
                    // released.
                    pressedThumb = null;
                    setPressed(false);
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
