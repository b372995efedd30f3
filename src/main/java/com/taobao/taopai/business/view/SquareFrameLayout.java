/*
 * Frame layout that forces a square size equal to its measured width and forwards each size change
 * to one optional listener registered through SizeChangedNotifier.
 */
package com.taobao.taopai.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * class: SquareFrameLayout <br>
 * description: 高度设置成为宽度一样的大小 <br>
 **/
public class SquareFrameLayout extends FrameLayout implements SizeChangedNotifier {

    private Listener sizeChangedListener;
    public SquareFrameLayout(final Context context) {
        super(context);
    }

    public SquareFrameLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the children measure against a square
        // box, and the width that results is then applied to the height as well.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        final int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a single listener is held, and nothing is forwarded while it is null.
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    @Override
    public void setOnSizeChangedListener(final Listener listener) {
        this.sizeChangedListener = listener;
    }
}
